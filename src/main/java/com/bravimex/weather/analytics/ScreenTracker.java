/*
 * Logs the simple class name of each activity passed in, for example "screen SettingsActivity".
 */
package com.bravimex.weather.analytics;

import android.app.Activity;

import com.bravimex.weather.core.service.util.Logger2;

/**
 * Screen views for the analytics wrapper; with no analytics service here, a log line only.
 */
public class ScreenTracker {
    public static void trackScreen(Activity activity) {
        Logger2.debug("ScreenTracker", "screen " + activity.getClass().getSimpleName());
    }
}
