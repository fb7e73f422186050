/*
 * Serves remote ad-config files from a temporary folder through a local CDN server and checks what
 * AdwareDebugActivity shows. The country lookup and the config list are fetched by process-wide
 * loaders, which are made anew before each test; open polls until the country appears, then reads
 * the configs text. The config list picks the device file when its region, brand and model match
 * this device, and the default file otherwise.
 */
package com.bravimex.weather.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.bravimex.config.CountryIdLoader;
import com.bravimex.config.NetworkConfigLoader;
import com.bravimex.network.StandInServer;
import com.bravimex.weather.BackgroundJobs;
import com.bravimex.weather.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdwareDebugActivityTest {
    private static final String CDN = "https://cdn.vendor.example/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        // the loaders are process-wide (the main page also starts them); begin as a new process does
        BackgroundJobs.freshSingletons(NetworkConfigLoader.class, CountryIdLoader.class);
    }

    @Test
    public void remoteConfigForThisDeviceThenDefault() throws Exception {
        File root = folder.getRoot();
        // Paths are relative to the folder root, which the local server serves as the CDN's files.
        write("config/ip2local/ip2localUrl.json", "{\"ip2localUrl\":\"" + CDN + "ip2local/here.json\"}");
        write("ip2local/here.json", "{\"code\":0,\"data\":{\"country_id\":\"cn\"}}");
        write("cfg/device.json", "{\"gray_ratio\":100,\"data\":[{\"param\":\"adMobId\",\"value\":\"device-banner\"},"
                + "{\"param\":\"isShowAds\",\"value\":true},{\"param\":\"notificationDur\",\"value\":7200000,\"fromVersion\":3},"
                + "{\"param\":\"blockAdDurAfterClick\",\"value\":60,\"grayValue\":5}]}");
        write("cfg/default.json", "{\"data\":[{\"param\":\"adMobId\",\"value\":\"default-banner\"}]}");
        // Brand and model are trimmed, upper-cased with the English locale and have spaces
        // replaced by underscores, so "my phone" becomes MY_PHONE; the first run depends on this
        // matching the form the loader compares.
        String brand = Build.BRAND.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
        String model = Build.MODEL.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
        writeConfigJson("CN", brand, model);

        // try-with-resources stops the server when the test ends, even on failure.
        try (StandInServer server = StandInServer.start("stubs/cdn-server/CdnServer.java", root.getPath())) {
            String configs = open("Country id: CN");
            assertTrue(configs, configs.contains("AdMobBannerId: device-banner"));
            assertTrue(configs, configs.contains("ShowAds: true"));
            assertTrue(configs, configs.contains("NotificationDur:7200000"));
            assertTrue(configs, configs.contains("BlockAdDurAfterClick: 60"));

            // an entry for another model no longer matches this device: the "default" one serves it
            writeConfigJson("CN", brand, model + "_OTHER");
            // -1 makes the next open fetch again instead of reusing the first run's results, which
            // the changed config needs.
            NetworkConfigLoader.setUpdateDuration(RuntimeEnvironment.getApplication(), -1);
            CountryIdLoader.setUpdateDuration(RuntimeEnvironment.getApplication(), -1);
            configs = open("Country id: CN");
            assertTrue(configs, configs.contains("AdMobBannerId: default-banner"));
            // The default file has no isShowAds entry, so it shows as null.
            assertTrue(configs, configs.contains("ShowAds is null"));
        }
    }

    @Test
    public void firstEntryIsTheAppsFirstStart() {
        AdwareDebugActivity activity = Robolectric.buildActivity(AdwareDebugActivity.class).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.first_entry)).getText().toString();
        Date now = new Date();
        // The first-start time is shown in Date.toString form: its day and month begin the text
        // and its year ends the first line.
        assertTrue(shown, shown.startsWith("First entry: " + new SimpleDateFormat("EEE MMM dd", Locale.US).format(now)));
        assertTrue(shown, shown.contains(new SimpleDateFormat("yyyy", Locale.US).format(now) + "\nDuring: "));
    }

    private String open(String country) throws Exception {
        AdwareDebugActivity activity = Robolectric.buildActivity(AdwareDebugActivity.class).setup().get();
        TextView countryId = (TextView) activity.findViewById(R.id.ad_country_id);
        // Polls for up to 30 seconds: each round runs 20 ms of main-looper time and sleeps 20 ms
        // so background fetches can finish.
        long end = System.currentTimeMillis() + 30000;
        while (!country.equals(countryId.getText().toString())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Read only once the country is shown.
        return ((TextView) activity.findViewById(R.id.ad_configs)).getText().toString();
    }

    private void writeConfigJson(String region, String brand, String model) throws Exception {
        write("config/com.bravimex.weather/config.json", "{\"data\":["
                + "{\"r\":\"" + region + "\",\"b\":\"" + brand + "\",\"m\":\"" + model + "\",\"u\":\"" + CDN + "cfg/device.json\",\"v\":2},"
                + "{\"r\":\"default\",\"b\":\"default\",\"m\":\"default\",\"u\":\"" + CDN + "cfg/default.json\",\"v\":2},"
                + "{\"r\":\"default\",\"b\":\"default\",\"m\":\"default\",\"u\":\"" + CDN + "cfg/old.json\"}]}");
    }

    private void write(String path, String text) throws Exception {
        // Creates parent folders so nested paths can be written directly.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
