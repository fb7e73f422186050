package com.bravimex.weather;

import android.app.Activity;

/**
 * Hosts SearchCityFragment to search for a city and add it.
 */
public class SearchCityActivity extends Activity {
}
