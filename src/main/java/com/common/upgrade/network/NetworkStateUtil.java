/*
 * Static helpers that read connectivity through ConnectivityManager. They also keep the time of
 * the last successful report upload in the default SharedPreferences under "upload_time".
 * ReportDataManager reads both to decide when to upload, and saves the time after a server
 * response.
 */
package com.common.upgrade.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class NetworkStateUtil {
    public static void saveUploadTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("upload_time", time);
        // commit writes synchronously, so getLastUploadTime returns the new time as soon as this
        // method has returned.
        editor.commit();
    }

    /**
     * True only when an active network exists and reports itself available; a null context,
     * service or network gives false.
     */
    public static boolean isNetAvailable(Context context) {
        boolean flag = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    flag = networkInfo.isAvailable();
                }
            }
        }
        return flag;
    }

    /**
     * Checks only the Wi-Fi network and requires it to be connected; a null context, service or
     * network gives false.
     */
    public static boolean isWifiAvailable(Context context){
        boolean flag = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    flag = networkInfo.isConnected();
                }
            }
        }
        return flag;
    }

    public static long getLastUploadTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final long DEFAULT_TIME = 0L;
        // Gives 0 when no time was ever saved, which ReportDataManager treats as never uploaded.
        long lastUploadTime = preferences.getLong("upload_time", DEFAULT_TIME);
        return lastUploadTime;
    }

}
