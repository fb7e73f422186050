/*
 * Adds both widget providers through the shadow AppWidgetManager and checks their views at three
 * points. The first is before any city exists. The second is after a current city with weather is
 * stored. The third is after the temperature unit is switched to Fahrenheit. Each phase reads the
 * views again through getViewFor, and each change is followed by running the main looper before
 * the views are read.
 */
package com.bravimex.weather.provider;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.DetailActivity;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Both home-screen widgets as a launcher adds them, before and after a current city is set. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheCurrentCityAndOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each widget is created with its own layout, and the returned ids index the shadow's
        // views.
        int plain = widgets.createWidget(WeatherWidget.class, R.layout.widget_main_4x2_wiko);
        int transparent = widgets.createWidget(WeatherTransparentWidget.class, R.layout.widget_main_4x2_transparent);
        for (int id : new int[]{plain, transparent}) {
            View widget = widgets.getViewFor(id);
            // With no current city, both widgets show the unknown-city string, -- for the
            // temperature and N/A for the condition.
            assertEquals(app.getString(R.string.weather_unknow), text(widget, R.id.cityText));
            assertEquals("--", text(widget, R.id.cur_temperature));
            assertEquals("N/A", text(widget, R.id.forecast_text));
        }

        CityInfo city = new CityInfo();
        city.setCityId("2151330");
        city.setName("Beijing");
        city.setTimezone("Asia/Shanghai");
        WeatherInfo weather = new WeatherInfo();
        weather.setCityId("2151330");
        weather.getLocation().cityName = "Beijing";
        weather.getCondition().temp = "3";
        weather.getCondition().accCode = "1";
        weather.getCondition().phrase = "Sunny";
        CityWeatherManager manager = CityWeatherManager.getInstance();
        manager.updateCityWeather(city, weather);
        // The row id, not the city id, selects the current city.
        manager.setCurrentCity(manager.getCity("2151330").getRowId());
        // the app tells the widgets a second after the current weather changes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        for (int id : new int[]{plain, transparent}) {
            View widget = widgets.getViewFor(id);
            assertEquals("Beijing", text(widget, R.id.cityText));
            assertEquals("3", text(widget, R.id.cur_temperature));
            assertEquals("Sunny", text(widget, R.id.forecast_text));
            // A tap on the main layout is expected to start DetailActivity, which the shadow
            // application records as the next started activity.
            widget.findViewById(R.id.widgetLayoutMain).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        }

        // in Fahrenheit once the unit is changed and the weather update is announced
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temperature_unit", "f").commit();
        app.sendBroadcast(new Intent("android.ape.weather.update"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{plain, transparent}) {
            // 3 degrees Celsius is 3 × 9 / 5 + 32 = 37.4 Fahrenheit, shown as 37.
            assertEquals("37", text(widgets.getViewFor(id), R.id.cur_temperature));
        }
    }
}
