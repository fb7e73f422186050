/*
 * Adds two cities, makes Beijing current and sends the notification update broadcast. It checks
 * the posted notification's title, text and icons. It then turns the notification setting off and
 * sends the broadcast again, expecting the notification to be cancelled. Each broadcast is
 * followed by idling the main looper, so the receiver's queued work has run before the checks. The
 * notification is looked up by id 10000 both times.
 */
package com.bravimex.weather.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.locale.SettingsUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.bravimex.weather.BackgroundJobs.addCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest {
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    @Test
    public void notificationShowsCurrentCityAndIsCancelledWhenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app is pointed at the rule's server before any city is added.
        server.pointApp("okhttp");
        addCity("2151849", "Shanghai");
        addCity("2151330", "Beijing");
        CityWeatherManager cities = CityWeatherManager.getInstance();
        // Beijing, the second city added, is made current, so the title must name it and not
        // Shanghai.
        cities.setCurrentCity(cities.getCity("2151330").getRowId());
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        app.sendBroadcast(new Intent("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification(10000);
        assertNotNull(shown);
        // The title is the city name, two spaces, then the temperature with a degree sign.
        assertEquals("Beijing  3°", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).endsWith("Sunny"));
        assertNotNull(shown.getLargeIcon());
        // the feed's weatherIcon 1 (code 32): the sunny icon
        assertEquals(R.drawable.weather_notification_sunny, shown.getSmallIcon().getResId());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SettingsUtils.KEY_NOTIFICATION, false).commit();
        app.sendBroadcast(new Intent("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(Looper.getMainLooper()).idle();
        // The same id no longer returns a notification once the setting is off.
        assertNull(notifications.getNotification(10000));
    }
}
