/*
 * Resets the weather core's language on every broadcast it receives; the intent's action is not
 * checked, so any broadcast routed here triggers the reset.
 */
package com.bravimex.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.service.util.Logger2;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("LocaleChangeReceiver", "resetLanguage");
        WeatherCore.getInstance().resetLanguage();
    }
}
