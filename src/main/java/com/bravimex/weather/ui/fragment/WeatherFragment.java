package com.bravimex.weather.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Support-library fragment with no behaviour of its own.
 */
public class WeatherFragment extends Fragment {
}
