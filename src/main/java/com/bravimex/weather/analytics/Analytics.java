/*
 * Keeps one process-wide Analytics object: getInstance creates it on the first call and logs the
 * package name, and setupUserProperties only logs.
 */
package com.bravimex.weather.analytics;

import android.content.Context;

import com.bravimex.weather.core.service.util.Logger2;

/**
 * The app's analytics wrapper. There is no analytics service here, so it records nothing beyond a
 * log line.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    private Analytics() {
    }

    /**
     * Synchronized, so two first calls from different threads still create a single instance; the
     * context is read only on that first call.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            Logger2.debug(TAG, "analytics for " + context.getPackageName());
        }
        return instance;
    }

    /**
     * Static, so it needs no instance from getInstance.
     */
    public static void setupUserProperties() {
        Logger2.debug(TAG, "user properties");
    }
}
