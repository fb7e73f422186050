/*
 * Checks that settings changes reach the rest of the app: the temperature unit changes the main
 * page and the forecast, and turning notifications or tips off removes the posted notification or
 * the tip alarm. Every test changes a setting through tap, which clicks the preference row and
 * then runs the main looper so the click's effects are in place before the assertions.
 */
package com.bravimex.weather;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.forecast.ui.WeatherForecastActivity;
import com.bravimex.weather.forecast.ui.WeatherForecastActivityTest;
import com.bravimex.weather.tips.TipsAlarmManager;
import com.bravimex.weather.tips.TipsReceiver;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A class rule, so one server process serves every test of the class.
     */
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    /** Taps the row with this key, as a user does. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter rather than the list's children and builds the row's view with
        // getView, so the row need not be on screen; the first preference with an equal key wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void fahrenheitIsShownByTheMainPageAndTheForecast() throws Exception {
        DetailTestCity.store(server, "2151849");
        ActivityController<DetailActivityMain> main = Robolectric.buildActivity(DetailActivityMain.class).setup();
        TextView temp = main.get().findViewById(R.id.tv_weather_temp);
        assertEquals("11", temp.getText().toString());

        main.get().findViewById(R.id.main_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the settings item, as a tap on it would; the listener
        // starts SettingsActivity, and that intent is read back below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_settings));
        // Sends the main page to the background as opening settings does, so the restart below
        // returns it through its normal lifecycle.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        tap(settings, "temperature_unit");
        // The dialog fragment is added by a transaction; without running it now the tag lookup
        // returns null.
        settings.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("temperature_unit");
        dialog.getDialog().findViewById(R.id.temperature_unit_fahrenheit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        settings.finish();
        // Brings the main page back after settings close, which is when it shows the new unit: 11
        // × 9/5 + 32 = 51.8, shown rounded as 52.
        main.restart().start().resume();
        // 11 degrees Celsius
        assertEquals("52", temp.getText().toString());

        WeatherForecastActivity forecast = DetailTestCity.open(WeatherForecastActivity.class,
                WeatherForecastActivity::start);
        // 13 and 7 degrees Celsius
        List<String> today = WeatherForecastActivityTest.dayTexts(forecast, 0);
        // The forecast converts the same way: 13 gives 55.4, shown as 55, and 7 gives 44.6, shown
        // as 45.
        assertTrue(today.toString(), today.contains("55°") && today.contains("45°"));
    }

    @Test
    public void notificationOffCancelsTheWeatherNotification() throws Exception {
        DetailTestCity.store(server, "2151849");
        Application app = RuntimeEnvironment.getApplication();
        // This broadcast makes the app post its weather notification, which the next assertion
        // counts.
        app.sendBroadcast(new Intent("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getActiveNotifications().length);

        // The test relies on the notification preference being on, so one tap turns it off and the
        // notification is gone when tap returns.
        tap(openSettings(), "notification");
        assertEquals(0, shadowOf(nm).getActiveNotifications().length);
    }

    @Test
    public void tipsOffCancelsTheTipAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // the alarm the application sets at start while tips are on; the singleton is made anew
        // because an earlier test's application may hold it
        ReflectionHelpers.setStaticField(TipsAlarmManager.class, "instance", null);
        TipsAlarmManager.getInstance(app).scheduleForecastAlarm();
        // With FLAG_NO_CREATE this returns the live PendingIntent with the same request code,
        // component and action, or null if none exists; these values must match the ones the
        // scheduler used.
        PendingIntent tip = PendingIntent.getBroadcast(app, 4100, new Intent(app, TipsReceiver.class)
                .setAction("com.bravimex.weather.tips.ACTION_SMART_FORECAST"), PendingIntent.FLAG_NO_CREATE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(scheduled(alarms, tip));

        tap(openSettings(), "tips");
        assertFalse(scheduled(alarms, tip));
    }

    private static boolean scheduled(ShadowAlarmManager alarms, PendingIntent operation) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // A null operation counts as not scheduled, so a missing PendingIntent fails the
            // assertions instead of throwing.
            if (operation != null && operation.equals(alarm.operation)) {
                return true;
            }
        }
        return false;
    }
}
