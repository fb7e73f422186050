/*
 * Opens DetailActivityMain on two cities added through the search screen while WeatherServerRule
 * answers. It checks what the pager, the menu, the comment prompt, the hourly strip and
 * pull-to-refresh do to the views and to the saved cities. setUp adds Beijing and then Shanghai
 * with SearchCityActivityTest.addCity, so index 0 is Beijing and index 1 is Shanghai. Tests that
 * need a given current city set it before building the activity. Network replies finish on worker
 * threads, so the tests wait with await, which idles the main looper between checks.
 */
package com.bravimex.weather;

import static com.bravimex.weather.SearchCityActivityTest.addCity;
import static com.bravimex.weather.SearchCityActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.widget.ptr.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityMainTest {

    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    @Before
    public void setUp() throws Exception {
        server.pointApp("okhttp");
        // The arguments are the search text and then the city id to tap, in the order
        // SearchCityActivityTest.addCity takes them.
        addCity("beijing", "2151330");
        addCity("shang", "2151849");
    }

    @Test
    public void showsCurrentCityAndSwipingMakesTheOtherCurrent() throws Exception {
        CityWeatherManager cities = CityWeatherManager.getInstance();
        // Index 0 is Beijing, the first city added, so the first page and the current city match
        // when the activity opens.
        cities.setCurrentCity(cities.getCities().get(0).getRowId());
        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        DetailActivityMain activity = controller.get();

        // the first page in the tree is Beijing's
        assertEquals("Sunny", ((TextView) activity.findViewById(R.id.weather_condition)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_weather_temp)).getText().toString());
        TextView name = (TextView) activity.findViewById(R.id.main_city_name);
        assertEquals("Beijing", name.getText().toString());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        assertEquals("2151849", cities.getCurrentCity().getCityId());
        assertEquals("Shanghai", name.getText().toString());

        // the menu deletes the shown city; the other one becomes current
        activity.findViewById(R.id.main_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The test calls the popup menu's listener directly with the delete item, instead of
        // clicking a shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete_city));
        assertFalse(cities.hasCity("2151849"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
        // With Shanghai deleted, the one remaining city becomes current.
        assertEquals("2151330", cities.getCurrentCity().getCityId());
        controller.destroy();
    }

    @Test
    public void theCommentPromptClosesOnItsButtonAndUndimsTheScreen() throws Exception {
        // the twentieth start asks for a comment
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("market_check_count", 19).commit();
        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.market_comment_btn).performClick();
        assertFalse(prompt.isShowing());
        // Idling runs the work the closing dialog posted; the window alpha must then be exactly
        // 1.0, since the delta is 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, controller.get().getWindow().getAttributes().alpha, 0f);
        controller.destroy();
    }

    @Test
    public void theTwentyFourHourStripShowsSunriseAfterItsHour() throws Exception {
        CityWeatherManager cities = CityWeatherManager.getInstance();
        WeatherInfo weather = cities.getWeatherInfo("2151330");
        // sunrise half an hour into the third stored hour, in Beijing's zone; the device is on UTC
        SimpleDateFormat local = new SimpleDateFormat("h:mm a", Locale.US);
        local.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Sunrise falls 30 * 60000 ms = 30 minutes after hour index 2, written as "h:mm a" in
        // Beijing time; if that hour is 07:00 there, this gives "7:30 AM".
        String sunrise = local.format(new Date(weather.getHourlies().get(2).date + 30 * 60000L));
        weather.getAstronomy().sunrise = sunrise;
        // sunset an hour before the first stored hour, so it adds no cell at any time of day
        weather.getAstronomy().sunset = local.format(new Date(weather.getHourlies().get(0).date - 3600000L));
        cities.updateWeatherInfo(weather);
        cities.setCurrentCity(cities.getCity("2151330").getRowId());

        TimeZone device = TimeZone.getDefault();
        // With the device on UTC, Beijing's zone and the device's zone differ, so a cell formatted
        // in the wrong zone shows a different hour; the finally block puts the zone back for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
            RecyclerView strip = (RecyclerView) controller.get().findViewById(R.id.twenty_four_hour_layout);
            RecyclerView.Adapter adapter = strip.getAdapter();
            // The one extra cell is the sunrise cell placed among the hours.
            assertEquals(weather.getHourlies().size() + 1, adapter.getItemCount());
            RecyclerView.ViewHolder cell = adapter.createViewHolder(strip, 0);
            // Hours 0 to 2 fill positions 0 to 2, and sunrise, which falls after hour 2, takes
            // position 3.
            adapter.bindViewHolder(cell, 3);
            assertEquals(sunrise, ((TextView) cell.itemView.findViewById(R.id.top_text)).getText().toString());
            // the hour before it is Beijing's own hour, not the device's
            adapter.bindViewHolder(cell, 2);
            // The formatter is still set to Asia/Shanghai; only its pattern changes, to the
            // 24-hour form used by the hour cells.
            local.applyPattern("HH:mm");
            assertEquals(local.format(new Date(weather.getHourlies().get(2).date)),
                    ((TextView) cell.itemView.findViewById(R.id.top_text)).getText().toString());
            controller.destroy();
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void pullingThePageDownUpdatesItsCity() throws Exception {
        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        PullToRefreshScrollView pull = (PullToRefreshScrollView) controller.get().findViewById(R.id.pull_refresh);
        long t = SystemClock.uptimeMillis();
        // A down event, two moves 100 and 300 px below the start point, then an up event: a 300 px
        // pull that starts a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(pull.isRefreshing());

        // Refreshing ends only after the server's reply has been handled on the main looper.
        await(() -> !pull.isRefreshing());
        // a successful update holds the next pull back for ten minutes
        assertFalse(CommonUtils.isRefreshNeeded(controller.get()));
        controller.destroy();
    }

    @Test
    public void aCityAddedOnTheSearchScreenAppearsAsAPage() throws Exception {
        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.main_pager);
        assertEquals(2, pager.getAdapter().getCount());

        // A city is added from the search screen while this activity stays open; the pager must
        // pick it up without being rebuilt.
        addCity("london", "44418");
        await(() -> pager.getAdapter().getCount() == 3);
        // The new city is the third page, index 2, and it is shown and made current.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(CityWeatherManager.getInstance().getCurrentCity().getCityId().equals("44418"));
        controller.destroy();
    }
}
