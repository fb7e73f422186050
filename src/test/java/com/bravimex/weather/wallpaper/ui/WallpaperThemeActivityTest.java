/*
 * Runs the wallpaper theme flow end to end. A temporary folder is filled with a theme list,
 * preview images and one zip package, and a local server serves that folder, while the weather
 * server rule supplies Beijing's city and weather. The test taps the theme button of the main
 * page, opens theme 7 from the grid, downloads and applies it. It then tries theme 9, whose zip is
 * absent, and expects a failure. Progress is read from each theme's kind and polled by the test's
 * own waitFor. Before each test, the wallpaper singletons and RequestTask's pending future are
 * reset, so no state from an earlier test carries over.
 */
package com.bravimex.weather.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.network.StandInServer;
import com.bravimex.weather.BackgroundJobs;
import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.DetailActivityMain;
import com.bravimex.weather.R;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.WeatherServerRule;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.wallpaper.WallpaperImageLoader;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weather.wallpaper.storage.WallpaperDatabase;
import com.bravimex.weather.wallpaper.storage.manager.WallpaperDbManager;
import com.bravimex.weather.wallpaper.task.RequestTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperThemeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public WeatherServerRule weatherServer = new WeatherServerRule();
    private Context app;

    @Before
    public void freshProcess() throws Exception {
        // the wallpaper singletons outlive a test; start from them as a new process has them
        BackgroundJobs.freshSingletons(WallpaperThemeCache.class, WallpaperDbManager.class,
                WallpaperDatabase.class, WallpaperPackageManager.class, WallpaperImageLoader.class);
        // RequestTask keeps a static future field. Setting it to null drops any request left by an
        // earlier test, so this test's requests start anew.
        Field pending = RequestTask.class.getDeclaredField("future");
        pending.setAccessible(true);
        pending.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Themes are loaded into the new cache before any activity is built.
        WallpaperThemeCache.getInstance(app).loadThemes();
    }

    @Test
    public void pickThemeDownloadApplyAndRefusedDownload() throws Exception {
        File root = folder.getRoot();
        String prefix = "https://cdn.vendor.example/weather-wallpaper/themes";
        // There are two themes. Theme 7, named sea, has package sea.zip. Theme 9, named hill, has
        // package gone.zip, which is never written, so its download must fail.
        write(root, "weather-wallpaper/wallpaper.json", "{\"prefix\":\"" + prefix + "\",\"theme\":["
                + "{\"id\":7,\"name\":\"sea\",\"small_img\":\"small.png\",\"big_img\":[\"big.png\"],\"zip\":\"sea.zip\",\"version\":1},"
                + "{\"id\":9,\"name\":\"hill\",\"small_img\":\"small.png\",\"big_img\":[\"big.png\"],\"zip\":\"gone.zip\",\"version\":1}]}");
        for (String theme : new String[]{"sea", "hill"}) {
            png(new File(root, "weather-wallpaper/themes/" + theme + "/small.png"));
            png(new File(root, "weather-wallpaper/themes/" + theme + "/big.png"));
        }
        // The images are written to a separate folder first, then copied into sea.zip as entries
        // 1.png and 2.png, the names expected back later.
        File images = folder.newFolder("zip");
        png(new File(images, "1.png"));
        png(new File(images, "2.png"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "weather-wallpaper/themes/sea/sea.zip")))) {
            for (String name : new String[]{"1.png", "2.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File(images, name).toPath()));
            }
        }

        try (StandInServer server = StandInServer.start("stubs/cdn-server/CdnServer.java", root.getPath())) {
            // the user taps the theme button of the main page
            weatherServer.pointApp("okhttp");
            CityInfo[] city = new CityInfo[1];
            WeatherInfo[] weather = new WeatherInfo[1];
            // Two answers are awaited, the city from fetchForecast and the weather from
            // searchCity, so the latch starts at 2.
            CountDownLatch fetched = new CountDownLatch(2);
            WeatherCore.getInstance().fetchForecast("2151330", (id, code, msg, data) -> {
                city[0] = data.get(0);
                fetched.countDown();
            });
            WeatherCore.getInstance().searchCity("2151330", (id, code, msg, data) -> {
                weather[0] = data;
                fetched.countDown();
            });
            assertTrue(fetched.await(30, TimeUnit.SECONDS));
            CityWeatherManager cities = CityWeatherManager.getInstance();
            // With both answers stored and Beijing current, the main page has a city when it is
            // built.
            cities.updateCityWeather(city[0], weather[0]);
            cities.setCurrentCity(cities.getCity("2151330").getRowId());
            DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
            main.findViewById(R.id.iv_btn_theme).performClick();
            WallpaperThemeActivity grid = Robolectric.buildActivity(WallpaperThemeActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = findGrid(grid);
            // The grid is ready when it holds 3 items and the item at position 1 is laid out with
            // a click listener on its image; its title shows that it is theme 7.
            waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null
                    && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper_grid_img).hasOnClickListeners());
            TextView title = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper_theme_name);
            // The title is the theme-name format filled with the id 7, not the name sea.
            assertEquals(app.getString(R.string.wallpaper_theme_name, "7"), title.getText().toString());

            // the user opens theme 7 and downloads its package
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper_grid_img).performClick();
            Intent open = shadowOf(grid).getNextStartedActivity();
            // The detail screen receives the same title as an extra.
            assertEquals(title.getText().toString(), open.getStringExtra("title"));
            WallpaperThemeDetailActivity detail = Robolectric.buildActivity(WallpaperThemeDetailActivity.class, open).setup().get();
            Button action = (Button) detail.findViewById(R.id.wallpaper_detail_action);
            action.performClick();
            WallpaperThemeData sea = WallpaperThemeCache.getInstance(app).getThemeById(7);
            // The download tap returns before the work is done, so the test polls until the
            // theme's kind becomes 7 and then checks the unpacked items and the button text.
            waitFor(() -> sea.getKind() == 7);
            Map<String, ?> items = WallpaperThemeCache.getInstance(app).getThemeItems(app, sea);
            // The items are keyed by the zip entry names, listed in the order the entries were
            // written.
            assertEquals("[1.png, 2.png]", items.keySet().toString());
            assertEquals(app.getString(R.string.wallpaper_apply), action.getText().toString());

            // A second tap on the same button applies the theme. It becomes current and its kind
            // is 8 right after the tap, while theme 0's kind reaches 7 only later, so that check
            // polls.
            action.performClick();
            assertEquals(sea, WallpaperThemeCache.getInstance(app).getCurrentTheme());
            assertEquals(8, sea.getKind());
            waitFor(() -> WallpaperThemeCache.getInstance(app).getThemeById(0).getKind() == 7);

            // theme 9's package is not on the server
            Intent openHill = new Intent(app, WallpaperThemeDetailActivity.class).putExtra("id", 9);
            WallpaperThemeDetailActivity hill = Robolectric.buildActivity(WallpaperThemeDetailActivity.class, openHill).setup().get();
            ((Button) hill.findViewById(R.id.wallpaper_detail_action)).performClick();
            WallpaperThemeData hillTheme = WallpaperThemeCache.getInstance(app).getThemeById(9);
            TextView status = (TextView) hill.findViewById(R.id.wallpaper_detail_status);
            // The status text turns to the failure string once the missing package is reported,
            // and theme 9's kind is then 5.
            waitFor(() -> app.getString(R.string.wallpaper_failed).equals(status.getText().toString()));
            assertEquals(5, hillTheme.getKind());
        }
    }

    private static RecyclerView findGrid(WallpaperThemeActivity activity) {
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Polls on the test thread. Each round runs the main-looper tasks due in the next 20 ms and
     * sleeps 20 ms so background threads can progress. The assertion fails once 30 seconds have
     * passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // Parent folders are created so that nested paths can be written into the empty temporary
        // folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 32 by 48 RGB image is written as a PNG file.
        ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
