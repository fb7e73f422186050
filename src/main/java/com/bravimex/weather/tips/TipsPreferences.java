/*
 * Singleton over the tip_weather SharedPreferences file that records when the last smart alert and
 * smart forecast notifications were posted, as epoch milliseconds. A missing value reads as 0, and
 * callers compare it by day of year with today.
 */
package com.bravimex.weather.tips;

import android.content.Context;
import android.content.SharedPreferences;

public class TipsPreferences {

    private static final String TAG = TipsPreferences.class.getName();

    private static TipsPreferences instance;

    private Context context;
    private SharedPreferences prefs;

    /**
     * Keeps the first context it is given; later contexts are ignored.
     */
    public static TipsPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new TipsPreferences(context);
        }
        return instance;
    }

    private TipsPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("tip_weather", 0);
    }

    public void setLastAlertTime(long dirtyDate) {
        putLong("key_dirty_smart_alert", dirtyDate);
    }

    public long getLastAlertTime() {
        return getLong("key_dirty_smart_alert", 0L);
    }

    public void setLastForecastTime(long dirtyDate) {
        putLong("key_dirty_smart_forecast", dirtyDate);
    }

    public long getLastForecastTime() {
        return getLong("key_dirty_smart_forecast", 0L);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // apply() writes to disk asynchronously, but the next read through prefs already sees the
        // new value.
        editor.apply();
    }
}
