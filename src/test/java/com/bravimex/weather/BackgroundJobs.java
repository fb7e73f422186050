/*
 * Helpers shared by the background-job tests: firing an alarm's PendingIntent, turning the app's
 * queued service starts into running services, saving a city with the server's weather, and
 * clearing singletons between tests. fireAlarm has to come before runStarted, because the start
 * request exists only once the PendingIntent has been sent and the main looper idled. waitFor and
 * addCity block the test thread for at most thirty seconds while replies arrive on other threads.
 */
package com.bravimex.weather;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the background jobs: alarms, started services, saved cities. */
public final class BackgroundJobs {
    private BackgroundJobs() {
    }

    /** Idles the main looper until the condition holds (background work lands there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so a condition that already holds returns at
        // once; the 20 ms sleep lets worker threads move between idles.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Fires the scheduled alarm whose PendingIntent targets the given component. */
    public static void fireAlarm(Context context, Class<?> target) throws Exception {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Only the first matching alarm is sent; if a component has several alarms, the one listed
        // first fires.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            Intent intent = shadowOf(operation).getSavedIntent();
            // Intents with no component, such as ones carrying only an action, are skipped instead
            // of throwing.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                operation.send();
                // Idling runs whatever the PendingIntent posted to the main looper, so its start
                // request is recorded before this returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm for " + target.getSimpleName());
    }

    /** Runs the service the app last asked to start with the given class, as Android would. */
    public static <T extends Service> ServiceController<T> runStarted(Application app, Class<T> type) {
        // Idling first lets starts that were posted to the main looper reach the started-service
        // queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // getNextStartedService takes intents off the queue: starts for other classes popped here
        // are dropped, and a later call does not see this start again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as for a
                // first start.
                return Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Saves a city with the weather the stand-in serves for it, as adding a city does. */
    public static void addCity(String cityId, String name) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<WeatherInfo> weather = new AtomicReference<>();
        // The callback may run on another thread; the latch and the AtomicReference hand its
        // result back to the test thread.
        WeatherCore.getInstance().searchCity(cityId, (id, code, msg, info) -> {
            weather.set(info);
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotNull(weather.get());
        CityInfo city = new CityInfo();
        city.setCityId(cityId);
        city.setName(name);
        // Every city added here gets the Asia/Shanghai zone, whatever its id. The test expects
        // updateCityWeather to return a non-null result once the city is saved.
        city.setTimezone("Asia/Shanghai");
        assertNotNull(CityWeatherManager.getInstance().updateCityWeather(city, weather.get()));
    }

    /**
     * Drops each class's process-wide instance: a device has one application per process, while
     * Robolectric keeps these singletons from an earlier test's application.
     */
    public static void freshSingletons(Class<?>... singletons) throws Exception {
        for (Class<?> single : singletons) {
            // Each class must declare a static field named exactly "instance": getDeclaredField
            // throws NoSuchFieldException otherwise, and set(null, ...) fails on a non-static
            // field.
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
