package com.bravimex.weather.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.weather.R;

/**
 * Dialog whose content comes from the temperature unit layout, with the temperature unit string as
 * its title.
 */
public class SettingsTemperatureUnit extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the root element are not applied.
        View view = inflater.inflate(R.layout.settings_temperature_unit_layout, null, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.temperature_unit);
        return dialog;
    }

}
