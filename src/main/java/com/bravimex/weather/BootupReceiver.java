/*
 * Reacts to two broadcasts. After boot it schedules the location update service to run every hour.
 * On each connectivity change with a connected network it starts the hot city update service, and
 * also the location update service when no located city is stored.
 */
package com.bravimex.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.services.HotCityUpdateService;

public class BootupReceiver extends BroadcastReceiver {
    private AlarmManager alarmManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger2.debug("BootupReceiver", "action=" + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            scheduleLocationUpdates(context);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            QueryOptions cityInfo = CityWeatherManager.getInstance().getLocatedCity();
            if (isNetworkAvailable(context) && cityInfo == null) {
                Intent newIntent = new Intent(context, LocationUpdateService.class);
                context.startService(newIntent);
            }
            if (isNetworkAvailable(context)) {
                Intent hotCityUpdateIntent = new Intent(context, HotCityUpdateService.class);
                context.startService(hotCityUpdateIntent);
            }
        }
    }

    /************************************************************************
     *Schedules the location update service once an hour.
     *The previous alarm is cancelled before the new one is set.
     ***********************************************************************/
    private void scheduleLocationUpdates(final Context context) {
        Intent intent = new Intent(context, LocationUpdateService.class);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this service and request code 0
        // before making a new one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancel the previous alarm services.
        alarmManager.cancel(alarmIntent);
        try {
            // Trigger time 0 lies in the past, so the first alarm fires right away; RTC alarms
            // then repeat every 3,600,000 ms (one hour) and do not wake the device.
            alarmManager.setRepeating(AlarmManager.RTC, 0, 60 * 60 * 1000,
                    alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the network connection available.
     */
    private boolean isNetworkAvailable(final Context context) {
        // True only when an active network exists, is available and is in the CONNECTED state; no
        // active network gives false.
        boolean networkOpened = false;
        final ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = conManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    networkOpened =  true;
                }
            }
        }
        return networkOpened;
    }
}
