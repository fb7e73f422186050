/*
 * Shows a two-choice temperature unit dialog whose radio group starts on the stored unit and, on a
 * new choice, writes it to the default shared preferences and closes. onCreateView builds the
 * content, and onCreateDialog only adds the title to the dialog the superclass creates.
 */
package com.bravimex.weather.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bravimex.weather.R;
import com.bravimex.weather.locale.SettingsUtils;

/**
 * Dialog whose content comes from the temperature unit layout, with the temperature unit string as
 * its title. The chosen unit is stored under the key that SettingsUtils.convertTemperature reads.
 */
public class SettingsTemperatureUnit extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_temperature_unit_layout, null, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        RadioGroup group = (RadioGroup) view.findViewById(R.id.temperature_unit_group);
        // Any stored unit other than Fahrenheit shows Celsius checked; checking happens before the
        // listener is attached, so the initial selection neither writes nor dismisses.
        group.check(SettingsUtils.UNIT_FAHRENHEIT.equals(SettingsUtils.getTemperatureUnit(getActivity()))
                ? R.id.temperature_unit_fahrenheit : R.id.temperature_unit_celsius);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // apply writes asynchronously, and the dialog closes right after the first change.
                prefs.edit().putString(SettingsUtils.KEY_TEMPERATURE_UNIT,
                        checkedId == R.id.temperature_unit_fahrenheit
                                ? SettingsUtils.UNIT_FAHRENHEIT : SettingsUtils.UNIT_CELSIUS).apply();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.temperature_unit);
        return dialog;
    }

}
