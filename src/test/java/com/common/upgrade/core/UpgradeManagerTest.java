package com.common.upgrade.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.bravimex.network.StandInServer;
import com.common.upgrade.R;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback2.ReportDataManager;
import com.common.upgrade.parser.UpgradeInfoParser;
import com.common.upgrade.util.InstallInfoUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** The upgrade library as an app uses it, against stubs/upgrade-server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeManagerTest.SystemDownloads.class)
public class UpgradeManagerTest {
    /**
     * Serves as the key in apps.properties, as the name of the version folder and as the prefix of
     * the file provider authority.
     */
    private static final String PKG = "com.bravimex.weather";
    /** the key in the manifest's com.common.upgrade.APP_KEY */
    private static final String APP_KEY = "upgrade-app-key0";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File data;
    private static StandInServer server;

    private Application app;
    /**
     * Written by the background listener; a new test instance starts it at null, and
     * checkInBackground waits until it is set.
     */
    private String result;

    @BeforeClass
    public static void startServer() throws Exception {
        data = tmp.newFolder("upgrade-data");
        server = StandInServer.start("stubs/upgrade-server/UpgradeServer.java", data.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The rows are static, so clearing them restarts download ids at 1 in every test.
        SystemDownloads.rows.clear();
        // Restores the key, since refusedTokenEndsInTheListenersError registers a different one.
        register(APP_KEY);
        File versions = new File(data, PKG);
        versions.mkdirs();
        // Empties the version folder so an APK served by an earlier test is not offered again.
        for (File f : versions.listFiles()) {
            f.delete();
        }
    }

    private static void register(String appKey) throws Exception {
        // Overwrites the whole file, so exactly one registration holds, e.g.
        // com.bravimex.weather=upgrade-app-key0.
        Files.write(new File(data, "apps.properties").toPath(), (PKG + "=" + appKey).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] serve(int version) throws Exception {
        // For version 2 this writes the bytes of "apk of version 2" to
        // <data>/com.bravimex.weather/2.apk and returns them so the download can be compared.
        byte[] apk = ("apk of version " + version).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(data, PKG + "/" + version + ".apk").toPath(), apk);
        return apk;
    }

    /** Runs the main looper until the condition holds (jobs run on their own threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles first so callbacks posted from job threads run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails once 30 seconds have passed since the call.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private String checkInBackground() throws Exception {
        new UpgradeManager(app, "Weather").askForNewVersionBackground(new CheckVersionBackgroundListener() {
            @Override
            public void onSuccess(boolean hasNewVersionInfo, long newFlag) {
                result = hasNewVersionInfo + " " + newFlag;
            }

            @Override
            public void onFail(String msg) {
                result = "fail " + msg;
            }
        });
        await(() -> result != null);
        return result;
    }

    @Test
    public void newVersionIsOfferedDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        byte[] apk = serve(2);
        // as on a device, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpgradeManager(activity, "Weather").askForNewVersion();
        // A dialog that lacks the R.id.update view does not end the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.update)).getText().toString().contains("2"));

        // SystemDownloads copies the file inside enqueue, so by the time the download id is saved
        // the APK is already complete.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> InstallInfoUtil.getDownloadId(app) != -1);
        long id = InstallInfoUtil.getDownloadId(app);
        // SystemDownloads never broadcasts completion, so the test sends ACTION_DOWNLOAD_COMPLETE
        // with the saved id itself.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(PKG + ".fileprovider", install.getData().getAuthority());
        File downloaded = new File(Uri.parse(InstallInfoUtil.getApkUri(app)).getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // Querying the content URI checks that the provider reports the downloaded file's name and
        // byte count.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(downloaded.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aReplyWithoutVersionNamesOrDescriptionIsStillRead() throws Exception {
        // The reply carries only key, version, url and result.
        Object info = new UpgradeInfoParser().parse(new JSONArray("[{\"key\":\"" + PKG
                + "\",\"version\":\"2\",\"url\":\"https://upgrade-service.example/2.apk\",\"result\":\"true\"}]")).get(0);
        assertEquals("https://upgrade-service.example/2.apk", ((UpgradeInfo) info).getUrl());
    }

    @Test
    public void sameVersionIsNoNewVersion() throws Exception {
        serve(1);
        // With only version 1 served, the listener reports no new version and a flag of 0.
        assertEquals("false 0", checkInBackground());
    }

    @Test
    public void newVersionIsFoundAndItsQueryReportUploadedAndRemoved() throws Exception {
        serve(2);
        assertEquals("true 2", checkInBackground());
        // Cleared so the next wait does not return at once with the first answer.
        result = null;
        assertEquals("within a day no second check", "false 0", checkInBackground());
        String uuid = InstallInfoUtil.getUuid(app);
        File statistics = new File(data, "statistics.log");
        // The pattern needs this device's uuid followed by a query array whose first entry carries
        // new_version "2".
        await(() -> statistics.exists() && new String(Files.readAllBytes(statistics.toPath()), StandardCharsets.UTF_8)
                .matches("(?s).*\"uuid\":\"" + uuid + "\".*\"query\":\\[\\{[^]]*\"new_version\":\"2\".*"));
        // Stored reports disappear only once the upload has been answered.
        await(() -> {
            try (Cursor reports = new ReportDataManager(app).getReportCursor()) {
                return reports.getCount() == 0;
            }
        });
    }

    @Test
    public void anUploadsReplyKeepsTheReportsItDidNotCarry() throws Exception {
        ReportDataManager reports = new ReportDataManager(app);
        reports.addQueryReport(PKG, "1", "2");
        // An empty reply carries none of the stored reports, so the single query report must stay.
        reports.onResponse(new JSONObject());
        try (Cursor stored = reports.getReportCursor()) {
            assertEquals(1, stored.getCount());
        }
    }

    @Test
    public void refusedTokenEndsInTheListenersError() throws Exception {
        serve(2);
        // The server now expects a key that differs from the one in the manifest.
        register("another-app-key0");
        String answer = checkInBackground();
        assertTrue(answer, answer.startsWith("fail "));
    }

    /** Plays the system's download service: fetches a request's URL into its destination file. */
    @Implements(DownloadManager.class)
    public static class SystemDownloads {
        /**
         * Maps a download id to its row values, in the column order that query builds.
         */
        static final Map<Long, Object[]> rows = new HashMap<>();

        @Implementation
        protected long enqueue(DownloadManager.Request request) throws Exception {
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
            File file = new File(r.getDestination().getPath());
            file.getParentFile().mkdirs();
            // Fetches straight from the request URL, so the enqueue call blocks until the file is
            // written.
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            long id = rows.size() + 1;
            // Marks the download successful, with downloaded bytes and total size both equal to
            // the file length.
            rows.put(id, new Object[]{id, DownloadManager.STATUS_SUCCESSFUL, Uri.fromFile(file).toString(), file.length(), file.length()});
            return id;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            // Only ids that were enqueued produce rows; an unknown id yields an empty cursor.
            for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()) {
                if (rows.containsKey(id)) {
                    cursor.addRow(rows.get(id));
                }
            }
            return cursor;
        }

        @Implementation
        protected int remove(long... ids) {
            // Counts only the ids that had rows, so an unknown id adds 0.
            int n = 0;
            for (long id : ids) {
                n += rows.remove(id) != null ? 1 : 0;
            }
            return n;
        }
    }
}
