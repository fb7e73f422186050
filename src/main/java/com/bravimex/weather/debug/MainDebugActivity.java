/*
 * Debug menu with four preference entries, each of which opens one debug activity: server
 * settings, weather tips, ads and smart tips. onCreate inflates the menu and registers this
 * activity as the click listener for every entry. The click handler then dispatches on the key.
 */
package com.bravimex.weather.debug;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bravimex.weather.R;

public class MainDebugActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final String TAG = MainDebugActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_debug_main);

        // findPreference returns null for a key absent from preference_debug_main, and the next
        // line would then fail, so these keys must match the XML.
        Preference pre = findPreference("pre_key_debug_server");
        pre.setOnPreferenceClickListener(this);
        pre = findPreference("pre_key_debug_weather");
        pre.setOnPreferenceClickListener(this);
        pre = findPreference("pre_key_debug_ads");
        pre.setOnPreferenceClickListener(this);
        pre = findPreference("pre_key_debug_smart_tips");
        pre.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("pre_key_debug_server".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), GeneralDebugActivity.class);
            // The start goes through the application context, which is not an activity, so Android
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if ("pre_key_debug_weather".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), TipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }else if ("pre_key_debug_ads".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), AdwareDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }else if ("pre_key_debug_smart_tips".equals(preference.getKey())) {
            Intent intent = new Intent(getApplicationContext(), SmartTipsDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        // Returns true for any key, marking the click as handled.
        return true;
    }
}
