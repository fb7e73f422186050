/*
 * Decides whether to start the daily smart-alert check. It reads the last alert time from
 * TipsPreferences, then starts a SmartNotifyTask with the smart-alert action on the thread-pool
 * executor. It does so only when that time falls on another day of the year and the current hour
 * is 6 through 18 inclusive.
 */
package com.bravimex.weather.tips;

import android.content.Context;
import android.os.AsyncTask;

import com.bravimex.weather.core.service.util.Logger2;

import java.util.Calendar;
import java.util.Locale;

public class AlertHelper {
    private static final String TAG = AlertHelper.class.getName();
    public static void showAlertNotification(Context context) {
        Logger2.debug(TAG, "<showAlertNotification>");
        TipsPreferences tipsPreferences = TipsPreferences.getInstance(context);
        long alertDirtyTime = tipsPreferences.getLastAlertTime();
        Calendar tmpCal = Calendar.getInstance(Locale.getDefault());
        tmpCal.setTimeInMillis(alertDirtyTime);
        int oldDay = tmpCal.get(Calendar.DAY_OF_YEAR);
        Calendar nowCal = Calendar.getInstance(Locale.getDefault());
        int hour = nowCal.get(Calendar.HOUR_OF_DAY);
        // Only DAY_OF_YEAR is compared, not the year, and a time that was never set reads as 0.
        if (oldDay != nowCal.get(Calendar.DAY_OF_YEAR)) {//Ensure once a day
            if (hour >= 6 && hour <= 18) {//Not broadcast at night
                Logger2.debug(TAG, "<showAlertNotification>start SmartNotifyTask!!!");
                new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weather.tips.ACTION_SMART_ALERT");
            }
        }
    }
}
