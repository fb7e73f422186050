/*
 * Stores a country code and announces a connectivity change. It then runs the started
 * HotCityUpdateService until it stops itself and checks that the country's hot cities were stored
 * for the current language, together with an update time. The broadcast is sent before the service
 * runs. runStarted and waitFor come from BackgroundJobs.
 */
package com.bravimex.weather.services;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.QueryOptions;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static com.bravimex.weather.BackgroundJobs.runStarted;
import static com.bravimex.weather.BackgroundJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotCityUpdateServiceTest {
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    @Test
    public void reconnectStoresTheHotCitiesOfTheCountry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.pointApp("okhttp");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cityinfo_countryCode", "CN").commit();
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The extra carries the shadow's current active network info, so the broadcast reports the
        // network as it stands.
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo());
        app.sendBroadcast(connected);

        ServiceController<HotCityUpdateService> service = runStarted(app, HotCityUpdateService.class);
        // The test waits until the service has called stopSelf before reading what it stored.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Hot cities are read per country and language, so the app's own language must be used to
        // find them.
        String language = WeatherCore.getInstance().getLanguage();
        List<String> names = new ArrayList<>();
        for (QueryOptions city : CityWeatherManager.getInstance().getHotCities("CN", language)) {
            names.add(city.getName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("Beijing") && names.contains("Shanghai"));
        // A positive time shows that the list was recorded as updated.
        assertTrue(CityWeatherManager.getInstance().getHotCityUpdateTime("CN", language) > 0);
    }
}
