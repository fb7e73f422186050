/*
 * Makes Beijing the current city, rebuilds the city cache and the tips singletons as after a
 * restart, and schedules the forecast alarm. It fires the alarm to TipsReceiver and waits for the
 * tip notification with id 1003. The title must be the tip that came with the weather from the
 * rule's server, and the text is the city name. The singletons are recreated before scheduling, so
 * the alarm is set by the new instances.
 */
package com.bravimex.weather.tips;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.core.WeatherServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;


import static com.bravimex.weather.BackgroundJobs.addCity;
import static com.bravimex.weather.BackgroundJobs.fireAlarm;
import static com.bravimex.weather.BackgroundJobs.freshSingletons;
import static com.bravimex.weather.BackgroundJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsReceiverTest {
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    @Test
    public void forecastAlarmPostsTheTipStoredWithTheWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.pointApp("okhttp");
        addCity("2151330", "Beijing");
        CityWeatherManager cities = CityWeatherManager.getInstance();
        cities.setCurrentCity(cities.getCity("2151330").getRowId());
        // the cache as rebuilt from the database, as after a restart
        cities.refreshCache();
        // made again as the application start does
        freshSingletons(TipsAlarmManager.class, TipsPreferences.class);
        // The forecast alarm is scheduled before fireAlarm delivers an alarm to TipsReceiver.
        TipsAlarmManager.getInstance(app).scheduleForecastAlarm();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        fireAlarm(app, TipsReceiver.class);
        // The tip is awaited by polling, since it appears only after later work rather than right
        // after the alarm fires.
        waitFor(() -> notifications.getNotification(1003) != null);
        Notification tip = notifications.getNotification(1003);
        assertEquals("Colder air arrives on Thursday", tip.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Beijing", tip.extras.getString(Notification.EXTRA_TEXT));
    }
}
