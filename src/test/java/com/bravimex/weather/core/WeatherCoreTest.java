/*
 * Calls WeatherCore's fetch and search methods against the local weather server and checks what
 * reaches each listener: the task id of the call, its result code and the mapped data. Each call
 * answers on another thread, so a Result records the listener's arguments and counts down a latch
 * that the test waits on. Before every test the session is pointed at the server with the OkHttp
 * client, which also undoes the client, token and address changes some tests make. The tests cover
 * city search, the forecast mapping over either client, unit conversion, token renewal and failure
 * codes.
 */
package com.bravimex.weather.core;

import android.app.Application;
import android.content.Context;

import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.model.UserSession;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherCoreTest {

    /**
     * One server process serves every test of the class.
     */
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    private Application app;

    /** What a listener got: task id, code and data. */
    private static class Result<T> {
        /**
         * A count of one: set is expected once per call, and await returns as soon as it has run.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int taskId;
        int code;
        T data;

        void set(int taskId, int code, T data) {
            this.taskId = taskId;
            this.code = code;
            this.data = data;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Waits up to 30 seconds and fails with this message instead of hanging when the
            // listener is never called.
            assertTrue("listener not called", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    /** The application's start (WeatherApplication) has run WeatherCore.init. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the session each time, so a test that switches to the Apache client or a dead
        // address does not affect the next.
        server.pointApp("okhttp");
    }

    private Result<List<CityInfo>> cities() {
        return new Result<>();
    }

    @Test
    public void searchByTextFindsSeveralPlaces() throws Exception {
        Result<List<CityInfo>> r = cities();
        // The listener reports task id 4097 for this call; each WeatherCore method checked here
        // reports its own id, from 4097 to 4101.
        WeatherCore.getInstance().fetchCurrentWeather("shang", (id, code, msg, data) -> r.set(id, code, data));
        r.await();
        assertEquals(4097, r.taskId);
        // 1000 is the code these tests get for a call that succeeded.
        assertEquals(1000, r.code);
        assertEquals(2, r.data.size());
        CityInfo shanghai = r.data.get(0);
        assertEquals("2151849", shanghai.getCityId());
        assertEquals("Shanghai", shanghai.getName());
        assertEquals("CN", shanghai.getCountryCode());
        assertEquals("31.232969", shanghai.getLatitude());
        assertEquals("Asia/Shanghai", shanghai.getTimezone());
        assertEquals("Shangrao", r.data.get(1).getName());
        // the JWT got on the way is kept for the next start
        assertNotEquals("", app.getSharedPreferences("network_configuration", Context.MODE_PRIVATE).getString("key_token", ""));
    }

    @Test
    public void hotCitiesByCountryAndNearestCityToCoordinates() throws Exception {
        Result<List<CityInfo>> hot = cities();
        WeatherCore.getInstance().fetchForecastByLocation("0", "CN", (id, code, msg, data) -> hot.set(id, code, data));
        hot.await();
        assertEquals(4100, hot.taskId);
        assertEquals(2, hot.data.size());
        assertEquals("0", hot.data.get(0).getCityType());

        Result<List<CityInfo>> near = cities();
        WeatherCore.getInstance().fetchWeatherByLocation("51.3", "0.1", (id, code, msg, data) -> near.set(id, code, data));
        near.await();
        assertEquals(4099, near.taskId);
        assertEquals("44418", near.data.get(0).getCityId());
    }

    @Test
    public void forecastOverApacheIsMappedIntoWeatherInfo() throws Exception {
        // The remaining checks of this test run over the Apache client.
        server.pointApp("apache");
        Result<WeatherInfo> r = new Result<>();
        WeatherCore.getInstance().searchCity("2151330", (id, code, msg, data) -> r.set(id, code, data));
        r.await();
        assertEquals(4101, r.taskId);
        assertEquals(1000, r.code);
        WeatherInfo info = r.data;
        assertEquals("2151330", info.getSourceType());
        assertEquals("Beijing", info.getCityName());
        assertEquals("39.906189", info.getLocation().geoLat);
        WeatherInfo.Condition c = info.getCondition();
        assertEquals("3", c.temp);
        assertEquals("23", c.type); // Yahoo 32 (sunny)
        assertEquals("1", c.accCode);
        assertEquals("Sunny", c.phrase);
        assertEquals("0", c.getRealFeelTemperature());
        assertEquals("-5", c.getDewPoint());
        assertEquals("Rising", c.getPressureTendency());
        assertEquals("Colder air arrives on Thursday", c.solarRadiation);
        long dataTime = Long.parseLong(c.lDate);
        // lDate holds epoch milliseconds, which must lie within an hour of the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - dataTime) < 3600_000L);
        assertEquals("http://weather.example/2151330/now", info.getLink().condition);

        assertEquals(5, info.getForecasts().size());
        WeatherInfo.Forecast first = info.getForecasts().get(0);
        assertEquals("6", first.high);
        assertEquals("-5", first.low);
        // Only the time part is fixed; the date part is matched by pattern.
        assertTrue(first.pop.matches("\\d{4}-\\d{2}-\\d{2} 07:20"));
        assertEquals("0", first.details.sunrise); // day rain probability
        assertEquals("Night long 0", first.extras.sunHoursMin);
        assertTrue(info.getForecasts().get(1).date > first.date);

        assertEquals(12, info.getHourlies().size());
        assertEquals("3", info.getHourlies().get(0).temperature);
        // Hourly entries are one hour, 3,600,000 ms, apart.
        assertEquals(3600_000L, info.getHourlies().get(1).date - info.getHourlies().get(0).date);

        assertEquals(1, info.getSuggestion().exists);
        assertEquals("4", info.getSuggestion().dressingBrief);
        assertEquals(1, info.getAirQuality().exists);
        assertEquals("35", info.getAirQuality().pm25);
    }

    @Test
    public void fahrenheitFeedIsShownInCelsius() throws Exception {
        Result<WeatherInfo> r = new Result<>();
        WeatherCore.getInstance().searchCity("44418", (id, code, msg, data) -> r.set(id, code, data));
        WeatherInfo info = r.await().data;
        // The feed for 44418 is in Fahrenheit; the mapping converts it, so the unit reads C and
        // the current, forecast and hourly temperatures are Celsius values.
        assertEquals("C", info.getUnits().temperature);
        assertEquals("7", info.getCondition().temp);
        assertEquals("8", info.getForecasts().get(0).high);
        assertEquals("7", info.getHourlies().get(0).temperature);
    }

    @Test
    public void tokenTheServerDidNotIssueLeadsToNewAuthentication() throws Exception {
        // A token this server did not issue; the call must still succeed, so the client gets a new
        // JWT and replaces this one.
        NetworkConfig.getInstance().setToken("token-of-another-server");
        Result<List<CityInfo>> r = cities();
        WeatherCore.getInstance().fetchForecast("2151330", (id, code, msg, data) -> r.set(id, code, data));
        r.await();
        assertEquals(4098, r.taskId);
        assertEquals(1000, r.code);
        assertEquals("Beijing", r.data.get(0).getName());
        String jwt = NetworkConfig.getInstance().getToken();
        // A JWT has three dot-separated parts; the new token is both in NetworkConfig and saved in
        // preferences.
        assertEquals(3, jwt.split("\\.").length);
        assertEquals(jwt, app.getSharedPreferences("network_configuration", Context.MODE_PRIVATE).getString("key_token", ""));
    }

    @Test
    public void unknownCityEmptySearchAndNoServerReachTheListener() throws Exception {
        Result<WeatherInfo> weather = new Result<>();
        WeatherCore.getInstance().searchCity("999999", (id, code, msg, data) -> weather.set(id, code, data));
        weather.await();
        // -1000 with null data for a city id the server does not know.
        assertEquals(-1000, weather.code);
        assertNull(weather.data);

        Result<List<CityInfo>> none = cities();
        WeatherCore.getInstance().fetchCurrentWeather("nowhere", (id, code, msg, data) -> none.set(id, code, data));
        none.await();
        assertEquals(-1000, none.code);
        assertNull(none.data);

        // With no token and the session token holding an address where nothing listens, port 1,
        // the search reaches no server and reports -4000.
        NetworkConfig.getInstance().setToken("");
        UserSession.getInstance().setToken("127.0.0.1:1");
        Result<List<CityInfo>> down = cities();
        WeatherCore.getInstance().fetchCurrentWeather("shang", (id, code, msg, data) -> down.set(id, code, data));
        down.await();
        assertEquals(-4000, down.code);
    }
}
