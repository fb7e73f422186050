package com.bravimex.weather.wallpaper.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WallpaperPrefs {
    public static void setNewWallpaper(Context context, boolean newWallpaper) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("new_wallpaper", newWallpaper);
        editor.commit();
    }

    public static void setRequestTime(Context context, long time) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("wallpaper_request_time", time);
        editor.commit();
    }

    public static long getRequestTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long time = sp.getLong("wallpaper_request_time", 0);
        return time;
    }

    public static boolean isRequestExpired(Context context) {
        long lastRequestTime = getRequestTime(context);
        long differnce = System.currentTimeMillis() - lastRequestTime;
        long gap = 24*60*60*1000l;

        return Math.abs(differnce) >= gap;
    }
}
