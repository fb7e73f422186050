/*
 * Stores a city with five forecast days and makes it current, then opens the tips debug screen.
 * The test edits the first day's high, low and weather type, confirms, and reads back what
 * CityWeatherManager saved. The city is stored and selected before the activity is built. The type
 * menu is answered through its shadow's click listener, the same path a user's pick takes.
 */
package com.bravimex.weather.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class TipsDebugActivityTest {

    @Test
    public void editedDayAndPickedTypeAreStored() {
        CityInfo city = new CityInfo();
        city.setCityId("2151330");
        city.setName("Beijing");
        city.setTimezone("Asia/Shanghai");
        WeatherInfo weather = new WeatherInfo();
        weather.setCityId("2151330");
        weather.getLocation().cityName = "Beijing";
        weather.getCondition().accCode = "1";
        // Five days, starting at a fixed epoch-millisecond value and each one 86400000 ms (one
        // day) after the last, so day i = 0 is the one edited below.
        for (int i = 0; i < 5; i++) {
            WeatherInfo.Forecast day = new WeatherInfo.Forecast();
            day.date = 1765670400000L + i * 86400000L;
            day.high = "5";
            day.low = "-2";
            day.accCode = "1";
            weather.addForecast(day);
        }
        CityWeatherManager manager = CityWeatherManager.getInstance();
        manager.updateCityWeather(city, weather);
        // setCurrentCity takes the stored row id, not the city id, so the city is looked up again
        // after the update.
        manager.setCurrentCity(manager.getCity("2151330").getRowId());

        TipsDebugActivity activity = Robolectric.buildActivity(TipsDebugActivity.class).setup().get();
        View firstDay = activity.findViewById(R.id.item1);
        ((EditText) firstDay.findViewById(R.id.high)).setText("12");
        ((EditText) firstDay.findViewById(R.id.low)).setText("3");
        // Tapping the first row's weather cell opens the type menu, and getLatestPopupMenu returns
        // that menu.
        firstDay.findViewById(R.id.weather).performClick();
        PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
        // the fourth type of the menu is code 5 (hazy sunshine)
        shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().getItem(3));
        activity.findViewById(R.id.confirm).performClick();

        WeatherInfo saved = manager.getWeatherInfo("2151330");
        WeatherInfo.Forecast first = saved.getForecast(0);
        // Expected values: high 12 and low 3 as typed, type code 5 on the first forecast day, and
        // code 5 on the current condition as well, though only the forecast was edited. The four
        // values are joined so one assertion reports them all.
        assertEquals("12 3 5 5", first.high + " " + first.low + " " + first.accCode + " " + saved.getCondition().accCode);
    }
}
