/*
 * Runs the normal application start with a signing certificate in place, which Robolectric's
 * package lacks.
 */
package com.bravimex.weather.application;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.Shadows;

/**
 * The application as the tests run it (Robolectric picks up Test + the manifest's application
 * class): an installed app always has a signing certificate, which WeatherCore.init reads at the
 * start; Robolectric's package has none, so one is given before the start.
 */
public class TestWeatherApplication extends WeatherApplication {
    @Override
    public void onCreate() {
        PackageInfo info = Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        // Only an absent array is filled, so signatures set earlier are kept.
        if (info.signatures == null) {
            info.signatures = new Signature[]{new Signature("30820102a003020102020101")};
        }
        // The certificate must be there before super.onCreate, since the start reads it.
        super.onCreate();
    }
}
