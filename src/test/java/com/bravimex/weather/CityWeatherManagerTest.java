/*
 * Saves cities with hand-built weather through CityWeatherManager and reads them back as other
 * code would. In the first test, refreshCache sits between saving and reading, so the read has to
 * return each Atmosphere and Condition value after a trip through storage. The second test checks
 * that saving alone makes no city current, that a city chosen by row id becomes current, and that
 * deleting a city also removes its weather.
 */
package com.bravimex.weather;

import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The saved cities and their weather as the screens, widgets and services read them back. */
@RunWith(RobolectricTestRunner.class)
public class CityWeatherManagerTest {

    /**
     * Every field gets a different value, so a value stored in the wrong column would fail one of
     * the assertions.
     */
    private static void save(CityWeatherManager manager, String id, String name) {
        CityInfo city = new CityInfo();
        city.setCityId(id);
        city.setName(name);
        WeatherInfo weather = new WeatherInfo();
        weather.setCityId(id);
        weather.getCondition().temp = "3";
        // Here solarRadiation carries the text of a forecast tip, not a number.
        weather.getCondition().solarRadiation = "Colder air arrives on Thursday";
        WeatherInfo.Atmosphere air = weather.getAtmosphere();
        air.humidity = "40";
        air.pressure = "1012";
        air.visibility = "10";
        air.pcpn = "0.2";
        air.feelsLike = "1";
        manager.updateCityWeather(city, weather);
    }

    @Test
    public void weatherReadBackFromTheDatabaseKeepsEachValue() {
        CityWeatherManager manager = CityWeatherManager.getInstance();
        save(manager, "2151330", "Beijing");
        // Called between saving and reading, so the checks below read data that has been through
        // storage rather than the objects just built.
        manager.refreshCache();
        WeatherInfo read = manager.getWeatherInfo("2151330");
        WeatherInfo.Atmosphere air = read.getAtmosphere();
        assertEquals("40", air.humidity);
        assertEquals("1012", air.pressure);
        assertEquals("10", air.visibility);
        assertEquals("0.2", air.pcpn);
        assertEquals("1", air.feelsLike);
        assertEquals("3", read.getCondition().temp);
        assertEquals("Beijing", read.getCityName());
        // the forecast tip's text survives the round trip
        assertEquals("Colder air arrives on Thursday", read.getCondition().solarRadiation);
    }

    @Test
    public void firstCurrentCityAndDeletedCity() {
        CityWeatherManager manager = CityWeatherManager.getInstance();
        save(manager, "2151330", "Beijing");
        save(manager, "2151849", "Shanghai");
        // Saving cities does not pick a current one; getCurrentCity stays null until
        // setCurrentCity is called.
        assertNull(manager.getCurrentCity());
        manager.setCurrentCity(manager.getCity("2151849").getRowId());
        assertEquals("Shanghai", manager.getCurrentCity().getName());

        manager.deleteCity("2151330");
        assertEquals(false, manager.hasCity("2151330"));
        // Once the city is deleted, its weather reads back as null rather than as stale data.
        assertNull(manager.getWeatherInfo("2151330"));
    }
}
