/*
 * Preference screen for debug network settings: scheme, HTTP method, network client, authority and
 * an enable switch. onCreate inflates the preference XML and shows each stored value's display
 * name from SettingsUtils as its summary. It then registers this activity as the change listener
 * for all five preferences. Each change refreshes the summary and hands the display value to a
 * UserSession setter. Every onResume calls WeatherApplication.syncPrefsToModel so the saved
 * preferences are reapplied to the app model.
 */
package com.bravimex.weather.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.service.model.UserSession;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.WeatherApi;
import com.bravimex.weather.core.service.net.okhttp.OkHttpConnection;
import com.bravimex.weather.locale.SettingsUtils;

public class GeneralDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String TAG = GeneralDebugActivity.class.getName();


    private ListPreference schemePref;
    private ListPreference methodPref;
    private EditTextPreference authorityPref;
    private CheckBoxPreference enablePref;
    private ListPreference networkPref;

    private WeatherCore settings;
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = WeatherCore.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        addPreferencesFromResource(R.xml.preference_debug_general);

        enablePref = (CheckBoxPreference) findPreference("key_general_enable");
        schemePref = (ListPreference) findPreference("key_general_scheme");
        methodPref = (ListPreference) findPreference("key_general_method");
        networkPref = (ListPreference) findPreference("key_general_network");
        authorityPref = (EditTextPreference) findPreference("key_general_authority");

        // Both operands are fixed literals that differ, so the default scheme index is always "0".
        String defScheme = "https".equalsIgnoreCase("HTTP") ? "1" : "0";
        // Stored values are list indexes kept as strings; SettingsUtils maps them to the names
        // shown as summaries.
        String schemeName = preferences.getString("key_general_scheme", defScheme);
        schemeName = SettingsUtils.getDebugSchemeName(this, schemeName);

        // The default index is "1" when WeatherApi's default method is GET, otherwise "0".
        String defMethod = WeatherApi.DEFAULT_METHOD == HttpRequest.HttpMethod.GET ? "1" : "0";
        String methodName = preferences.getString("key_general_method", defMethod);
        methodName = SettingsUtils.getDebugMethodName(this, methodName);

        // The default index is "1" when WeatherApi's default HTTP class is OkHttpConnection,
        // otherwise "0".
        String defNetwork = WeatherApi.defaultHttpClassName.equals(OkHttpConnection.class.getName())?"1":"0";
        String networkName = preferences.getString("key_general_network", defNetwork);
        networkName = SettingsUtils.getDebugNetworkName(this, networkName);


        String authority = preferences.getString("key_general_authority", "api.example");

        schemePref.setSummary(schemeName);
        schemePref.setDefaultValue(defScheme);
        methodPref.setSummary(methodName);
        methodPref.setDefaultValue(defMethod);
        networkPref.setSummary(networkName);
        networkPref.setDefaultValue(defNetwork);
        // Seeds the edit dialog with the stored authority, or "api.example" when none is stored,
        // so the dialog opens on the current value.
        authorityPref.setText(authority);
        authorityPref.setSummary(authority);

        // All five preferences share this listener, which dispatches on the preference key.
        enablePref.setOnPreferenceChangeListener(this);
        schemePref.setOnPreferenceChangeListener(this);
        methodPref.setOnPreferenceChangeListener(this);
        networkPref.setOnPreferenceChangeListener(this);
        authorityPref.setOnPreferenceChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the app model follows the
        // saved values.
        refreshApp();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list summaries are set by hand rather than bound to the value, so each branch must
        // refresh its summary itself.
        if ("key_general_scheme".equals(preference.getKey())) {
            String scheme = SettingsUtils.getDebugSchemeName(this, String.valueOf(newValue));
            UserSession.getInstance().setSessionId(scheme);
            schemePref.setSummary(scheme);
        } else if ("key_general_method".equals(preference.getKey())) {
            String method = SettingsUtils.getDebugMethodName(this, String.valueOf(newValue));
            UserSession.getInstance().setUuid(method);
            methodPref.setSummary(method);
        } else if ("key_general_authority".equals(preference.getKey())) {
            authorityPref.setText(newValue.toString());
            authorityPref.setSummary(newValue.toString());
            UserSession.getInstance().setToken(newValue.toString());
        } else if ("key_general_enable".equals(preference.getKey())) {
            // A CheckBoxPreference delivers a Boolean; parsing its toString also accepts a String
            // value.
            boolean newEnable = Boolean.valueOf(newValue.toString());
            UserSession.getInstance().setLoggedIn(newEnable);
        } else if ("key_general_network".equals(preference.getKey())) {
            String network = SettingsUtils.getDebugNetworkName(this, String.valueOf(newValue));
            UserSession.getInstance().setUserName(network);
            networkPref.setSummary(network);
        }


        // Returning true for every key lets the framework store the new value; false would reject
        // it.
        return true;
    }

    private void refreshApp() {
        WeatherApplication.syncPrefsToModel(getApplicationContext());
    }
}
