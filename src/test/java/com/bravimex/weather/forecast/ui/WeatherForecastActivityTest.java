/*
 * Opens the ten-day forecast screen for a city stored from the weather server rule. It checks the
 * day list, the chart texts, sunrise, sunset and real feel, and that a picked day survives a
 * rotation. It also checks that a city without weather shows placeholders and that the screen
 * closes when there is no current city. dayTexts binds one adapter position into a new view
 * holder, lays it out at a fixed size and draws the chart into a canvas that records every
 * drawText call, so the test reads the painted strings without inspecting pixels. The server is a
 * class rule shared by all tests, and each test that needs weather stores the city again through
 * DetailTestCity.store.
 */
package com.bravimex.weather.forecast.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.DetailTestCity;
import com.bravimex.weather.R;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.provider.Uris;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastActivityTest {

    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    /** The texts a forecast day draws: its labels and the high and low of its line chart. */
    public static List<String> dayTexts(WeatherForecastActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_days);
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is passed. The holder is built outside the RecyclerView's own layout, so the
        // row never has to be on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        View item = holder.itemView;
        // The item is 300 pixels wide exactly and up to 1200 high. It needs a real size before it
        // can draw, and layout then uses the measured size.
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        final List<String> texts = new ArrayList<>();
        texts.add(((TextView) item.findViewById(R.id.id_week_text_tv)).getText().toString());
        texts.add(((TextView) item.findViewById(R.id.id_day_text_tv)).getText().toString());
        // The bitmap only gives the Canvas a backing of the item's size; its pixels are never
        // read.
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the chart view is drawn. The overridden drawText appends each painted string after
        // the two labels, so index 0 is the week label, index 1 the day label, and the rest come
        // from the chart.
        item.findViewById(R.id.wea_line).draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static String text(WeatherForecastActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryDayWithHighLowSunriseAndSunset() throws Exception {
        DetailTestCity.store(server, "2151849");
        WeatherForecastActivity activity = DetailTestCity.open(WeatherForecastActivity.class,
                WeatherForecastActivity::start);

        assertEquals("Shanghai", text(activity, R.id.current_city_name));
        RecyclerView list = activity.findViewById(R.id.recycler_view_days);
        // The list is expected to have ten rows; the test without weather expects ten rows as
        // well.
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> today = dayTexts(activity, 0);
        assertEquals(activity.getString(R.string.today), today.get(0));
        // The first day's chart must paint both the high 13° and the low 7°, and the list is
        // printed on failure.
        assertTrue(today.toString(), today.contains("13°") && today.contains("7°"));
        for (int day = 1; day < 5; day++) {
            List<String> texts = dayTexts(activity, day);
            // Days 1 to 4 must have a real day label and exactly four texts: the two labels plus
            // one high and one low.
            assertTrue(texts.toString(), !texts.get(1).equals("--") && texts.size() == 4);
        }

        assertEquals("07:20", text(activity, R.id.sunrise_time));
        assertEquals("16:50", text(activity, R.id.sunset_time));
        // real feel of the day: 5 to 12
        assertEquals("5° / 12°", text((View) activity.findViewById(R.id.realfeel), R.id.content));
    }

    @Test
    public void chosenDayStaysChosenWhenTurnedToLandscape() throws Exception {
        DetailTestCity.store(server, "2151849");
        // A plain activity serves as the host, so WeatherForecastActivity.start builds the launch
        // intent that the controller then uses.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherForecastActivity.start(host);
        ActivityController<WeatherForecastActivity> controller = Robolectric.buildActivity(
                WeatherForecastActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_days);
        // Measure and layout create the row views; without them findViewHolderForAdapterPosition
        // returns null for position 2.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking day 2 shows that day's sunrise, 07:22, instead of today's 07:20.
        assertEquals("07:22", text(controller.get(), R.id.sunrise_time));

        controller.get().findViewById(R.id.ibtn_screen_rotation).performClick();
        // The qualifier change and recreate perform the turn. The same controller then holds the
        // new instance, which is read again below.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        WeatherForecastActivity turned = controller.get();
        // In landscape the bottom part is hidden, yet the sunrise still shows day 2, so the choice
        // is carried over the recreation.
        assertEquals(View.GONE, turned.findViewById(R.id.ly_forecast_bottom).getVisibility());
        assertEquals("07:22", text(turned, R.id.sunrise_time));
    }

    @Test
    public void currentCityWithoutWeatherShowsEmptyDays() {
        ContentValues city = new ContentValues();
        city.put("city_id", "2158431");
        city.put("name", "Shangrao");
        // The city is inserted directly through the provider with no weather. refreshCache makes
        // the manager see it before it is made current by its row id.
        city.put("sort_id", 1);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Uris.CityUri.CONTENT_URI, city);
        CityWeatherManager.getInstance().refreshCache();
        CityWeatherManager.getInstance().setCurrentCity((int) ContentUris.parseId(row));

        WeatherForecastActivity activity = DetailTestCity.open(WeatherForecastActivity.class,
                WeatherForecastActivity::start);
        assertEquals("Shangrao", text(activity, R.id.current_city_name));
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recycler_view_days)).getAdapter().getItemCount());
        // A day with no data shows -- as its week label.
        assertEquals("--", dayTexts(activity, 0).get(0));
        assertEquals(activity.getString(R.string.more_forecast_no_data), text(activity, R.id.sunrise_time));
    }

    @Test
    public void closesWithoutCurrentCity() {
        WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class).setup().get();
        // Built with no current city and no intent, the activity finishes itself during setup.
        assertTrue(activity.isFinishing());
    }

    /**
     * This overload searches inside a given view; it reads the real feel row's content.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
