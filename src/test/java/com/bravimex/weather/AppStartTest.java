/*
 * Runs the app under Robolectric, with native graphics, against two local servers: a JUnit class
 * rule for the weather server and a StandInServer for the CDN, each started once for the class.
 * Before each test the config loaders are reset, and the debug preferences point the app at the
 * weather server's address. The first test walks through the alarms, the location run, and the
 * welcome and main screens, then waits in real time for the remote configuration. The second test
 * follows the add-city shortcut. screenshot() renders each screen reached into a PNG.
 */
package com.bravimex.weather;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.bravimex.config.CountryIdLoader;
import com.bravimex.config.NetworkConfigLoader;
import com.bravimex.network.StandInServer;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.WeatherServerRule;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as Android runs it, against the stand-in weather server the debug settings point
 * at and the stand-in CDN (stubs/cdn-server/data): the application comes up and sets its alarms, the
 * location run saves the located city, the welcome screen hands on to the main screen (or the search
 * for the shortcut), which gets the country id and the remote configuration. Each screen reached
 * is saved as a picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * A ClassRule, so the weather server is up before setUp reads its authority and stays up for
     * both tests.
     */
    @ClassRule
    public static WeatherServerRule server = new WeatherServerRule();

    private static StandInServer cdn;
    private WeatherApplication app;

    @BeforeClass
    public static void startCdn() throws Exception {
        // Started once for the whole class, with the data folder as the server's argument; if
        // start throws, no test in the class runs.
        cdn = StandInServer.start("stubs/cdn-server/CdnServer.java", "stubs/cdn-server/data");
    }

    @AfterClass
    public static void stopCdn() {
        cdn.close();
    }

    @Before
    public void setUp() throws Exception {
        // the config loaders are process-wide; begin as a new process does
        BackgroundJobs.freshSingletons(NetworkConfigLoader.class, CountryIdLoader.class);
        // Robolectric creates the application before each test, so the application has already
        // started, and set the alarms checked below, by the time this line reads it.
        app = (WeatherApplication) RuntimeEnvironment.getApplication();
        // the debug settings (GeneralDebugActivity's keys): http, POST, OkHttp, the stand-in's address
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_general_enable", true)
                .putString("key_general_scheme", "1")
                .putString("key_general_method", "0")
                .putString("key_general_network", "1")
                .putString("key_general_authority", server.authority())
                .commit();
        // The running application read its settings before this method, so the values just written
        // are pushed into it explicitly.
        WeatherApplication.syncPrefsToModel(app);
    }

    @Test
    public void startSetsAlarmsLocatesAndOpensTheMainScreen() throws Exception {
        // The alarms come from the application's start, before the test body; the test only reads
        // them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<String> targets = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Short class names drop the package, which is why two of the targets start with a dot
            // and one keeps its services subpackage.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        // containsAll allows other alarms as well, and the failure message lists every target
        // found.
        assertTrue(targets.toString(), targets.containsAll(java.util.Arrays.asList(".AutoUpdateService",
                ".LocationUpdateService", ".services.HotCityUpdateService")));

        // the location alarm's first run, with the device in London
        LocationUpdateServiceTest.placeDevice(app, 51.5, -0.12);
        // Creates the service and sends one start command with start id 1, as the alarm would when
        // it fires.
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // The code is checked before the city, so a failed location run fails here before the city
        // is read.
        assertEquals(LocationUpdateService.CODE_LOCATED, LocationUpdateServiceTest.awaitLocatedCode(app));
        assertEquals("London", CityWeatherManager.getInstance().getCurrentCity().getName());

        // The launcher intent carries the manifest's main action and category, so the welcome
        // screen opens as it does from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(DetailActivity.class, launcher).setup().get();
        screenshot(welcome, "welcome");
        // Advances the main looper by one second, so work posted within that time runs, including
        // the hand-off to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), next.getComponent().getClassName());
        // Only the extra's presence is checked, not its value.
        assertTrue(next.hasExtra("notification_city_id"));
        screenshot(Robolectric.buildActivity(DetailActivityMain.class, next).setup().get(), "main");

        // the main screen's loaders get the country id and the remote configuration from the CDN
        long end = System.currentTimeMillis() + 30000;
        // The loop waits, under a real 30-second deadline, until the full-screen ad duration of
        // 3600000 ms (one hour) has been stored. Each round idles the main looper by 20 ms so
        // main-thread callbacks run, and sleeps 20 ms so that other threads get time.
        while (PreferenceManager.getDefaultSharedPreferences(app).getLong("pre_key_full_screen_ad_dur", 0) != 3600000L) {
            // Checked before each wait, so a timeout fails with a message naming the missing
            // configuration.
            assertTrue("no remote configuration", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked only once the configuration has arrived; the "" default makes a missing id fail
        // as an inequality rather than a null.
        assertEquals("GB", app.getSharedPreferences("local_info", Context.MODE_PRIVATE).getString("country_id", ""));
    }

    @Test
    public void shortcutOpensTheCitySearch() {
        Intent shortcut = new Intent("com.bravimex.weather.ACTION_SHORTCUT_ADD_CITY").setPackage(app.getPackageName());
        // Fails early when the manifest has no activity for the shortcut action, since
        // buildActivity below does not resolve the intent.
        assertNotNull(app.getPackageManager().resolveActivity(shortcut, 0));
        Activity welcome = Robolectric.buildActivity(DetailActivity.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_shortcut_add_city", false));
        // The search must open in a new task; a bit mask is used because other flags may be set
        // too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        screenshot(Robolectric.buildActivity(SearchCityActivity.class, next).setup().get(), "search");
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has width 0, and createBitmap throws for a zero size,
        // so the window is then measured and laid out at 480x800.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the whole view tree; with GraphicsMode.NATIVE on the class, real pixels are
        // drawn.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs also accepts an existing folder. Its result is not checked, so a failure shows up
        // as the FileOutputStream error.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // Wrapped as an unchecked exception so the static helper needs no throws clause, and a
            // write failure still fails the test.
            throw new RuntimeException(e);
        }
    }
}
