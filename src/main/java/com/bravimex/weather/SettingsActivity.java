package com.bravimex.weather;

import android.preference.PreferenceActivity;

/**
 * The settings screen: hosts the preference rows whose keys SettingsUtils reads.
 */
public class SettingsActivity extends PreferenceActivity {
}
