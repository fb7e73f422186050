/*
 * Stores an on/off flag under KEY_NEW_REALTIME in the context's default shared preferences through
 * a static setter that needs no instance.
 */
package com.bravimex.weather.realtime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RealtimeSettings {

    public static final String KEY_NEW_REALTIME = "new_realtime";

    public RealtimeSettings() {
    }

    public static void setRealtimeEnabled(Context context, boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NEW_REALTIME, enabled);
        // commit writes synchronously, so a read that follows sees the new value.
        editor.commit();
    }

}
