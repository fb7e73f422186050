/*
 * Provides one shared config object: a debug flag parsed from /ApeWeather/config.xml by
 * ApeConfigParser, plus an ad-closed flag and a notification duration kept in the default
 * SharedPreferences. The first getInstance call builds the object, and later calls return it and
 * ignore their context argument. The static duration methods open the preferences themselves, so
 * they need no instance.
 */
package com.bravimex.weather.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravimex.config.ApeConfigParser;
import com.bravimex.weather.core.service.util.Logger2;

public class AppConfig {

    private static final String LOG_TAG = AppConfig.class.getName();
    private static AppConfig instance;
    private Context context;
    private String configPath;

    private ApeConfigParser configStore;

    private SharedPreferences preferences;

    public static AppConfig getInstance(final Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * Keeps the application context so the long-lived singleton holds no Activity. loadConfigFile
     * runs last because it uses this.context.
     */
    private AppConfig(final Context context) {
        this.context = context.getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        loadConfigFile();
    }

    /**
     * Calling this again rereads the file into a new parser.
     */
    public void loadConfigFile() {
        StringBuilder sb = new StringBuilder();
        sb.append("/").append("ApeWeather");
        sb.append("/").append("config.xml");

        configPath = sb.toString();

        configStore = new ApeConfigParser(context, configPath);
    }

    /**
     * 获取调试开关
     *
     * @return true开，false关
     */
    public boolean isDebug() {
        // Only the "key_debug" entry decides the answer, and it is false if no parser is set.
        boolean result = false;
        if (configStore != null) {
            result = configStore.getBoolean("key_debug");
        }
        return result;
    }

    public void setAdClosed(boolean adClosed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("preference_key_ad_closed", adClosed);
        // commit writes synchronously, unlike the apply used for the duration below, and its
        // boolean result is ignored.
        editor.commit();
    }

    public boolean isAdClosed() {
        return preferences.getBoolean("preference_key_ad_closed", false);
    }

    public static void setNotificationDur(final Context context, final long dur) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("preference_key_notification_dur", dur);
        editor.apply();
    }

    public static long getNotificationDur(final Context context, final long defaultValue) {
        // Yields defaultValue until some duration has been stored under this key.
        long dur = PreferenceManager.getDefaultSharedPreferences(context).getLong("preference_key_notification_dur", defaultValue);
        Logger2.log(LOG_TAG, "[getNotificationDur], dur:" + dur);
        return dur;
    }

}
