/*
 * Checks that the real-time weather activity shows the weather of the stored current city, rebinds
 * it after an auto-update broadcast, and closes itself when opened without a current city. The
 * class rule shares one weather server across all tests, and each test stores its city through
 * DetailTestCity before opening the activity with WeatherRealTimeActivity::start.
 */
package com.bravimex.weather.realtime.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravimex.weather.DetailTestCity;
import com.bravimex.weather.R;
import com.bravimex.weather.core.WeatherServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherRealTimeActivityTest {

    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    /**
     * Reads the text of a TextView found under parent; a missing id or a view of another type
     * makes the assertion fail with an exception instead of a mismatch.
     */
    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredCondition() throws Exception {
        DetailTestCity.store(server, "2151849");
        WeatherRealTimeActivity activity = DetailTestCity.open(WeatherRealTimeActivity.class,
                WeatherRealTimeActivity::start);
        android.view.View root = activity.getWindow().getDecorView();

        assertEquals("Shanghai", text(root, R.id.current_city_name));
        // Both temperature layouts hold a child with the same id tv_weather_temp, so the lookup is
        // scoped to each layout to tell the current and real-feel values apart.
        assertEquals("11", text(activity.findViewById(R.id.tl_weather_temp), R.id.tv_weather_temp));
        assertEquals("8", text(activity.findViewById(R.id.tl_realfeel_temp), R.id.tv_weather_temp));
        assertEquals("13°", text(root, R.id.weather_max_temp));
        assertEquals("7°", text(root, R.id.weather_min_temp));
        assertEquals("82%", text(root, R.id.tv_realtime_humidity_value));
        assertEquals("1021mb", text(root, R.id.tv_realtime_pressure_value));
        assertEquals("Rising", text(root, R.id.tv_realtime_pressure_tendency));
        assertEquals("16km", text(root, R.id.tv_realtime_visibility_value));
    }

    @Test
    public void anAutoUpdateBindsTheWeatherOfTheNewCurrentCity() throws Exception {
        DetailTestCity.store(server, "2151849");
        WeatherRealTimeActivity activity = DetailTestCity.open(WeatherRealTimeActivity.class,
                WeatherRealTimeActivity::start);
        // Replaces the stored city while the activity is still open; nothing reaches the screen
        // until the broadcast below is handled.
        DetailTestCity.store(server, "44418");
        activity.sendBroadcast(new Intent("com.bravimex.weather2.AUTO_UPDATED_BROADCAST"));
        // Idling the main looper delivers the broadcast and runs what it posts before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = activity.getWindow().getDecorView();

        assertEquals("London", text(root, R.id.current_city_name));
        assertEquals("88%", text(root, R.id.tv_realtime_humidity_value));
    }

    @Test
    public void closesWithoutCurrentCity() {
        // Built with no start extras, so the activity is expected to finish itself during setup.
        WeatherRealTimeActivity activity = Robolectric.buildActivity(WeatherRealTimeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
