/*
 * Drives SearchCityActivity as a user would: typing into the search field, letting the input pause
 * pass, tapping a listed city and waiting for the screen to finish once the city is saved. Its
 * static helpers await, search, positionOf and addCity are also used by DetailActivityMainTest, so
 * they depend only on the caller's setUp having pointed the app at WeatherServerRule. The tests
 * also cover the screen with no network and a second tap on a city that is already saved.
 */
package com.bravimex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.CityInfo;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    @Before
    public void setUp() {
        server.pointApp("okhttp");
    }

    /** Runs the main looper until the condition holds; network replies come from worker threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 20 seconds, against 30 in BackgroundJobs.waitFor.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Types into the search field and lets the fragment's 500 ms pause pass. */
    static ListView search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search)).setText(text);
        // idleFor moves the main looper's clock 600 ms ahead, 100 ms past the 500 ms pause, so the
        // delayed search runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (ListView) activity.findViewById(R.id.search_list);
    }

    static int positionOf(ListView list, String cityId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list items must be CityInfo objects; anything else fails on the cast.
            if (cityId.equals(((CityInfo) list.getAdapter().getItem(i)).getCityId())) {
                return i;
            }
        }
        // A missing id fails with the id in the message, instead of clicking the wrong row.
        throw new AssertionError(cityId + " not listed");
    }

    /** Adds a city the way a user does: search, tap, wait for the screen to close. */
    static void addCity(String text, String cityId) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        ListView list = search(activity, text);
        await(() -> list.getAdapter().getCount() > 0);
        int position = positionOf(list, cityId);
        // No view is passed, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        // The activity finishes itself only after the city is saved, so finishing is the signal
        // that saving is done.
        await(activity::isFinishing);
    }

    @Test
    public void typedNameListsPlacesAndChosenOneIsSavedWithItsWeather() throws Exception {
        Activity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        ListView list = search(activity, "shang");
        // The server lists exactly two places for "shang", with Shanghai first.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("2151849", ((CityInfo) list.getAdapter().getItem(0)).getCityId());

        list.performItemClick(null, 0, 0);
        await(activity::isFinishing);
        CityWeatherManager cities = CityWeatherManager.getInstance();
        assertTrue(cities.hasCity("2151849"));
        assertEquals("Shanghai", cities.getWeatherInfo("2151849").getCityName());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndAsksNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set, the screen finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        ListView list = search(activity, "shang");
        // A real sleep followed by an idle gives any delayed search time to run; the list stays
        // empty because no request is sent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = (TextView) activity.findViewById(R.id.search_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.toast_require_network_tip), status.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSavedCityIsNotAddedTwice() throws Exception {
        addCity("beijing", "2151330");
        CityWeatherManager cities = CityWeatherManager.getInstance();
        // The count is taken after the first add; the second tap must leave it unchanged.
        int count = cities.getCityCount();

        Activity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        ListView list = search(activity, "beijing");
        await(() -> list.getAdapter().getCount() > 0);
        int position = positionOf(list, "2151330");
        list.performItemClick(null, position, position);
        // Idling shows the toast and runs posted work; the activity must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.toast_city_existed_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(count, cities.getCityCount());
    }
}
