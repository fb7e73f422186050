/*
 * Runs AutoUpdateService the way its alarms and broadcasts start it, with WeatherServerRule
 * answering over okhttp. setUp saves two cities through BackgroundJobs.addCity and makes the first
 * one current. It then overwrites both saved temperatures with "-40", so a refreshed record can be
 * told apart from an old one. Each test fires an alarm or sends a broadcast, and lets
 * BackgroundJobs.runStarted create the service from the start the app queued. It then idles the
 * main looper until the service stops itself, and checks the saved weather, the broadcasts sent
 * and the alarms left scheduled.
 */
package com.bravimex.weather;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Intent;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static com.bravimex.weather.BackgroundJobs.addCity;
import static com.bravimex.weather.BackgroundJobs.fireAlarm;
import static com.bravimex.weather.BackgroundJobs.runStarted;
import static com.bravimex.weather.BackgroundJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {
    /**
     * One server serves the whole class; pointApp in setUp aims the app at it again before each
     * test.
     */
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    private Application app;
    private CityWeatherManager cities;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This must come before addCity, which fetches its weather through WeatherCore and so
        // needs the app pointed at the server first.
        server.pointApp("okhttp");
        cities = CityWeatherManager.getInstance();
        addCity("2151330", "Beijing");
        addCity("2151849", "Shanghai");
        // The current city is chosen by its database row id, not by its city id, so the row is
        // looked up after saving.
        cities.setCurrentCity(cities.getCity("2151330").getRowId());
        // stale weather, as left by an earlier round
        for (String id : new String[]{"2151330", "2151849"}) {
            // Read, edit and write back: every other value the server sent stays saved, and only
            // the temperature marks the record as stale.
            WeatherInfo old = cities.getWeatherInfo(id);
            old.getCondition().setTemp("-40");
            cities.updateWeatherInfo(old);
        }
    }

    /**
     * Returns the action of every broadcast the application has sent so far, duplicates included;
     * the tests only check whether an action is present.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /** Repeat intervals of the alarms that start AutoUpdateService (0 for a one-shot). */
    private List<Long> alarmIntervals() {
        List<Long> intervals = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches on the class of the component in the PendingIntent's saved intent, so alarms
            // aimed at other components are left out.
            if (AutoUpdateService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                intervals.add(alarm.interval);
            }
        }
        return intervals;
    }

    @Test
    public void alarmStoresFreshWeatherForEveryCityAndBroadcasts() throws Exception {
        // Sending the alarm's PendingIntent only queues a start request; runStarted then creates
        // the service and delivers that intent to it.
        fireAlarm(app, AutoUpdateService.class);
        ServiceController<AutoUpdateService> service = runStarted(app, AutoUpdateService.class);
        // results arrive on pool threads: the last one in may still be saving when another stops
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf()
                && !"-40".equals(cities.getWeatherInfo("2151330").getCondition().temp)
                && !"-40".equals(cities.getWeatherInfo("2151849").getCondition().temp));

        // "3" is the temperature the server gives for this city id, the same value
        // LocationUpdateServiceTest reads back for it.
        assertEquals("3", cities.getWeatherInfo("2151330").getCondition().temp);
        assertEquals("Shanghai", cities.getWeatherInfo("2151849").getCityName());
        assertTrue(broadcasts().contains("com.bravimex.weather2.AUTO_UPDATED_BROADCAST"));
        assertTrue(broadcasts().contains("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
        // The round stores the time it ran; screenOnWithinThrottleTimeFetchesNothing depends on
        // that stored time.
        assertTrue(CommonUtils.getUpdateTime(app) > 0);
    }

    @Test
    public void screenOnWithinThrottleTimeFetchesNothing() throws Exception {
        // Marks the last update as one hour ago: 60 * 60 * 1000 = 3,600,000 ms before now.
        CommonUtils.setUpdateTime(app, System.currentTimeMillis() - 60 * 60 * 1000L);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ServiceController<AutoUpdateService> service = runStarted(app, AutoUpdateService.class);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The sleep gives any fetch started on another thread time to save before the checks run;
        // the "-40" still being there shows that none ran.
        Thread.sleep(500);
        assertEquals("-40", cities.getWeatherInfo("2151330").getCondition().temp);
        assertFalse(broadcasts().contains("com.bravimex.weather2.AUTO_UPDATED_BROADCAST"));
    }

    @Test
    public void defaultCityIsAddedAndTheRoundFinishes() throws Exception {
        // as CityWeatherManager.initDefaultCity starts it
        Intent intent = new Intent(app, AutoUpdateService.class).setAction("com.bravimex.weather.DEFAULT_CITY")
                .putExtra("default_id", "2158431");
        // The service is built straight from this intent, because no alarm or queued start is
        // involved here.
        ServiceController<AutoUpdateService> service =
                Robolectric.buildService(AutoUpdateService.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        assertEquals("Shangrao", cities.getWeatherInfo("2158431").getCityName());
        boolean added = false;
        // The flag may ride on any of the sent broadcasts, so the test ORs it across all of them.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            added |= i.getBooleanExtra("default_city_added", false);
        }
        assertTrue(added);
        assertTrue(broadcasts().contains("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
    }

    @Test
    public void failedCityGetsARetryAlarmBesideTheRepeatingOne() throws Exception {
        // A city with id "1" and empty weather is saved, and the test expects its fetch in the
        // next round to fail.
        CityInfo unknown = new CityInfo();
        unknown.setCityId("1");
        unknown.setName("Nowhere");
        WeatherInfo none = new WeatherInfo();
        none.setCityId("1");
        cities.updateCityWeather(unknown, none);
        fireAlarm(app, AutoUpdateService.class);
        runStarted(app, AutoUpdateService.class);
        // An interval of 0 marks a one-shot alarm, so waiting for one means the retry has been
        // scheduled.
        waitFor(() -> alarmIntervals().contains(0L));

        // The repeating alarm stays scheduled beside the retry, and one failed round counts as one
        // retry.
        assertTrue(alarmIntervals().contains(7200000L));
        assertEquals(1, AutoUpdateService.getRetryTimes(app));
    }
}
