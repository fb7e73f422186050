/*
 * Starts LocationUpdateService against a simulated GPS reading and WeatherServerRule, and reads
 * the result code from the first LOCATION_UPDATED_BROADCAST it sends. placeDevice switches
 * location on and sets the last known position; awaitLocatedCode polls the broadcast log while
 * idling the main looper. awaitLocatedCode returns the first matching broadcast in the log, so a
 * test that starts the service again clears the log first. The tests cover the located and current
 * city, the saved weather and country, a repeated lookup after a failed one, and stopping with
 * location off.
 */
package com.bravimex.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.service.model.UserSession;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** LocationUpdateService as the location alarm starts it, against the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateServiceTest {

    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server.pointApp("okhttp");
    }

    /** Location on, and the providers' last fix at the given place. */
    static void placeDevice(Context context, double lat, double lon) {
        // Both the location switch and the GPS provider must be on; simulateLocation stores the
        // reading as the provider's latest position.
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
    }

    /** The code of the first LOCATION_UPDATED_BROADCAST, waiting for the network round trips. */
    static int awaitLocatedCode(Context context) throws InterruptedException {
        // Up to 300 rounds with a 100 ms sleep each, about 30 seconds, before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf((Application) context.getApplicationContext()).getBroadcastIntents();
            for (Intent intent : sent) {
                if (LocationUpdateService.LOCATION_UPDATED_BROADCAST.equals(intent.getAction())) {
                    // If the broadcast carries no code extra, this returns 0.
                    return intent.getIntExtra(LocationUpdateService.EXTRA_LOCATED_CODE, 0);
                }
            }
            Thread.sleep(100);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("no LOCATION_UPDATED_BROADCAST");
        return 0;
    }

    @Test
    public void locationBecomesTheSavedLocatedCity() throws Exception {
        // The assertions below show that this position resolves to city 2151330, Beijing.
        placeDevice(app, 39.9, 116.4);
        ServiceController<LocationUpdateService> service =
                Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        assertEquals(LocationUpdateService.CODE_LOCATED, awaitLocatedCode(app));
        CityWeatherManager manager = CityWeatherManager.getInstance();
        assertEquals("2151330", manager.getLocatedCity().getCityId());
        assertEquals("Beijing", manager.getLocatedCity().getName());
        // with no current city the located one becomes current, with its weather
        assertEquals("2151330", manager.getCurrentCity().getCityId());
        assertEquals("3", manager.getWeatherInfo("2151330").getCondition().temp);
        // the hot-city service reads the country saved with the city
        assertEquals("CN", PreferenceManager.getDefaultSharedPreferences(app).getString("cityinfo_countryCode", ""));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aNewPlaceWhoseLookupFailedIsLookedUpAgain() throws Exception {
        placeDevice(app, 39.9, 116.4);
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        assertEquals(LocationUpdateService.CODE_LOCATED, awaitLocatedCode(app));
        // the user is in Shanghai while the weather server cannot be reached
        placeDevice(app, 31.23, 121.47);
        UserSession.getInstance().setToken("localhost:1");
        // Clearing the log makes awaitLocatedCode read this start's broadcast instead of the first
        // start's CODE_LOCATED.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // Only checks that the code is not CODE_LOCATED; which failure code is sent is not pinned
        // down.
        assertNotEquals(LocationUpdateService.CODE_LOCATED, awaitLocatedCode(app));
        // the next update at the same place, with the server back, finds Shanghai
        server.pointApp("okhttp");
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // The device has not moved since the failed start, yet the place is looked up again
        // instead of being treated as already known.
        assertEquals(LocationUpdateService.CODE_LOCATED, awaitLocatedCode(app));
        assertEquals("2151849", CityWeatherManager.getInstance().getLocatedCity().getCityId());
    }

    @Test
    public void locationOffStopsWithoutACity() throws Exception {
        // Only the location switch is turned off, and no position is set.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ServiceController<LocationUpdateService> service =
                Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // -1 is the code expected in the broadcast when location is off.
        assertEquals(-1, awaitLocatedCode(app));
        assertNull(CityWeatherManager.getInstance().getLocatedCity());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
