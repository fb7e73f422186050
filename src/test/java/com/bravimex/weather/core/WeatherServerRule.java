/*
 * Runs the weather server as a child Java process for the test class, waits until it reports its
 * port, and points the app at it. before must finish before authority or pointApp give a usable
 * address, since port stays 0 until then.
 */
package com.bravimex.weather.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.bravimex.weather.core.service.model.UserSession;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts stubs/weather-server/WeatherServer.java on a free port of 127.0.0.1 (plain http) with
 * its data folder, and stops it after the test. {@link #pointApp(String)} fills UserSession the
 * way WeatherApplication.syncPrefsToModel does from the debug settings.
 */
public class WeatherServerRule extends ExternalResource {

    private Process process;
    private int port;

    @Override
    protected void before() throws Throwable {
        // Uses the launcher of the running JVM, which runs a single source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Port argument 0 lets the server pick a free port, which it reports in its ready line.
        process = new ProcessBuilder(java, "stubs/weather-server/WeatherServer.java", "stubs/weather-server/data", "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        // Echoes earlier output to the test log; end of stream before the ready line means the
        // process exited.
        while ((line = out.readLine()) != null && !line.startsWith("weather-server listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("weather server did not start");
        }
        // The port is the text after the last space, so "weather-server listening on 40123" gives
        // 40123.
        port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
        // Keeps reading the server's output so it never blocks on a full pipe; as a daemon it does
        // not keep the test JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    protected void after() {
        process.destroy();
    }

    public String authority() {
        return "127.0.0.1:" + port;
    }

    /**
     * An installed app always has a signing certificate; Robolectric's package has none, and
     * DeviceInfo.getSignatureFingerprint (WeatherCore.init) reads the first one. Call before init.
     */
    public static void signPackage(Context context) {
        PackageInfo info = org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[]{new Signature("30820102a003020102020101")};
    }

    /** network: "okhttp" or anything else for the Apache client (GeneralDebugActivity's choice). */
    public void pointApp(String network) {
        UserSession session = UserSession.getInstance();
        session.setLoggedIn(true);
        session.setSessionId("http");
        session.setUuid("POST");
        // The session token carries the server address, so changing it alone moves the app to
        // another server.
        session.setToken(authority());
        session.setUserName(network);
    }
}
