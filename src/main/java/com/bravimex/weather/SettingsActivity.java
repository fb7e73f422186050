/*
 * Shows the settings rows from preference_settings and reacts to each stored change. The
 * temperature-unit row also opens a dialog when clicked. After any value is stored,
 * onSharedPreferenceChanged broadcasts or reschedules so the rest of the app follows. The listener
 * is registered only while the screen is resumed.
 */
package com.bravimex.weather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.tips.TipsAlarmManager;
import com.bravimex.weather.ui.fragment.SettingsTemperatureUnit;

/**
 * The settings screen: hosts the preference rows whose keys SettingsUtils reads.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_settings);
        findPreference(SettingsUtils.KEY_TEMPERATURE_UNIT).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        new SettingsTemperatureUnit().show(getFragmentManager(), "temperature_unit");
                        return true;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are handled only while this
        // screen is in front; a change stored while paused gets no broadcast.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Runs after the new value is stored, so the receivers below read it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any other key, the temperature unit included, triggers nothing here.
        if (SettingsUtils.KEY_NOTIFICATION.equals(key)) {
            // WeatherReceiver posts the weather notification, or cancels it when it is turned off.
            sendBroadcast(new Intent("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
        } else if (SettingsUtils.KEY_TIPS.equals(key)) {
            TipsAlarmManager tips = TipsAlarmManager.getInstance(getApplicationContext());
            // The switch is read back from preferences rather than taken from the key alone, so it
            // reflects the value just stored.
            if (SettingsUtils.isTipsEnabled(this)) {
                tips.scheduleForecastAlarm();
            } else {
                // Turning tips off cancels both the forecast and the alert alarm, while turning
                // them on schedules only the forecast alarm.
                tips.cancelForecastAlarm();
                tips.cancelAlertAlarm();
            }
        } else if (SettingsUtils.KEY_AUTO_UPDATE.equals(key)) {
            // Both update settings are announced by broadcast only; this screen reschedules
            // nothing itself.
            sendBroadcast(new Intent("com.bravimex.weather2.AUTO_UPDATE_BROADCAST"));
        } else if (SettingsUtils.KEY_UPDATE_NETWORK.equals(key)) {
            sendBroadcast(new Intent("com.bravimex.weather2.WIFI_ONLY_BROADCAST"));
        }
    }
}
