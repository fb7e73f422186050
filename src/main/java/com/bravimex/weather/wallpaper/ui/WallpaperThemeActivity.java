package com.bravimex.weather.wallpaper.ui;

import android.app.Activity;

/**
 * Hosts the wallpaper theme grid; opened by the main page's theme button.
 */
public class WallpaperThemeActivity extends Activity {
}
