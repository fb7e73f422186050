package com.bravimex.weather;

import android.support.v4.app.FragmentActivity;

/**
 * The main screen: one weather page per saved city. Opened by DetailActivity.
 */
public class DetailActivityMain extends FragmentActivity {
}
