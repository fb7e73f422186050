// Stand-in for the JD ad SDK's com.jd.util.ConfigStore: per-position config values, kept in
// SharedPreferences.
package com.jd.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jd_ad_config", Context.MODE_PRIVATE);
    }

    /** 0 when the value was never stored. */
    public long getLong(Context context, String posId, String key) {
        return prefs(context).getLong(posId + "." + key, 0L);
    }

    public void putLong(Context context, String posId, String key, long value) {
        prefs(context).edit().putLong(posId + "." + key, value).apply();
    }
}
