/*
 * store sends two WeatherCore requests at once, waits on a latch counted down by both replies, and
 * saves their results as the current city. It calls pointApp itself, so callers need no setup
 * order. open runs a start method against a plain host activity and builds the target screen from
 * the intent that the host recorded.
 */
package com.bravimex.weather;

import android.app.Activity;
import android.content.Intent;

import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stores a city with its weather from the stand-in weather server, as adding a city does, makes it
 * the current city, and opens screens the way the main screen does.
 */
public final class DetailTestCity {

    private DetailTestCity() {
    }

    /** Fetches the city and its weather through WeatherCore and saves both as the current city. */
    public static void store(WeatherServerRule server, String cityId) throws Exception {
        server.pointApp("okhttp");
        final Object[] got = new Object[2];
        // The count is 2, one per request; the replies may arrive in either order, and each one
        // writes only its own slot.
        final CountDownLatch done = new CountDownLatch(2);
        WeatherCore.getInstance().fetchForecast(cityId, (id, code, msg, data) -> {
            got[0] = data;
            done.countDown();
        });
        WeatherCore.getInstance().searchCity(cityId, (id, code, msg, data) -> {
            got[1] = data;
            done.countDown();
        });
        // Both callbacks must run within 30 seconds; each counts down whatever code it receives.
        assertTrue("weather server did not answer", done.await(30, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        CityInfo city = ((List<CityInfo>) got[0]).get(0);
        CityWeatherManager manager = CityWeatherManager.getInstance();
        manager.updateCityWeather(city, (WeatherInfo) got[1]);
        // The row id exists only after the save, so the city is looked up again to get it.
        manager.setCurrentCity(manager.getCity(cityId).getRowId());
    }

    /** Runs start(Context) from an activity and creates the activity it asked for. */
    public static <T extends Activity> T open(Class<T> screen, StartCall start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start gets the host as its Context, so any activity it starts is recorded by the host's
        // shadow.
        start.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public interface StartCall {
        void start(android.content.Context context);
    }
}
