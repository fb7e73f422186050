/*
 * Reacts to the screen turning on by refreshing stale data; screen-off does nothing. Location is
 * restarted when the last location time is at least 7,140,000 ms (119 minutes) away in either
 * direction. AutoUpdateService is started on every screen-on. CommonUtils.startAutoUpdate is
 * called in addition when the last update time is at least the same 119 minutes away.
 */
package com.bravimex.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weather.AutoUpdateService;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.service.util.Logger2;

public class WeatherScreenReceiver extends BroadcastReceiver{
    private static final String TAG = WeatherScreenReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.log(TAG, "action = " + action);
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // abs makes a stored time in the future count as stale as well.
            long locdur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));
            Logger2.log(TAG, "before location, dur:" + locdur);
            if (locdur >= 7140000L) {
                Logger2.log(TAG, "ACTION_SCREEN_ON: isNeedLocation");
                Logger2.logMessage("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startLocationService");
                CommonUtils.startLocationService(context);
            }

            // Runs on every screen-on, whether or not the staleness check below passes.
            Intent autoUpdateServiceIntent = new Intent(context, AutoUpdateService.class);
            context.startService(autoUpdateServiceIntent);

            long autoupdatedur = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
            Logger2.log(TAG, "before update, dur:" + autoupdatedur);
            if (autoupdatedur >= 7140000L) {
                Logger2.log(TAG, "ACTION_SCREEN_ON: isNeedUpdate");
                Logger2.logMessage("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startAutoUpdateService");
                CommonUtils.startAutoUpdate(context);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        }
    }
}
