/*
 * Reads each setting from the default shared preferences with its default filled in (Celsius, auto
 * update on, any network, notification and tips on) and turns stored codes into the values callers
 * use. Temperatures are kept in Celsius and converted only when the stored unit is Fahrenheit.
 * hasNavigationBar combines a framework resource with a system property, and the debug-name
 * methods map list codes to fixed names.
 */
package com.bravimex.weather.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.service.net.apache.ApacheHttpConnection;
import com.bravimex.weather.core.service.net.okhttp.OkHttpConnection;

import java.lang.reflect.Method;

/**
 * The user's settings as the app reads them: temperature unit, automatic updates, notification and
 * tips switches (default shared preferences, keys below), and the names behind the debug list
 * choices ("1" is the first option of each list).
 */
public class SettingsUtils {
    // written by the settings screen and its temperature-unit dialog
    public static final String KEY_TEMPERATURE_UNIT = "temperature_unit";
    public static final String KEY_AUTO_UPDATE = "auto_update";
    public static final String KEY_UPDATE_NETWORK = "update_network";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_TIPS = "tips";

    public static final String UNIT_CELSIUS = "c";
    public static final String UNIT_FAHRENHEIT = "f";
    public static final String NETWORK_WIFI = "wifi";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** "c" or "f", as stored under KEY_TEMPERATURE_UNIT; Celsius by default. */
    public static String getTemperatureUnit(Context context) {
        String unit = prefs(context).getString(KEY_TEMPERATURE_UNIT, UNIT_CELSIUS);
        // Any stored text other than "f" or "F" reads as Celsius.
        return UNIT_FAHRENHEIT.equalsIgnoreCase(unit) ? UNIT_FAHRENHEIT : UNIT_CELSIUS;
    }

    private static boolean isFahrenheit(Context context) {
        return UNIT_FAHRENHEIT.equals(getTemperatureUnit(context));
    }

    /** Celsius to the chosen unit (F = C * 9 / 5 + 32, rounded). */
    public static int convertTemperature(int celsius, Context context) {
        if (!isFahrenheit(context)) {
            return celsius;
        }
        // 21 gives 21 * 9 / 5 + 32 = 69.8, rounded to 70, and -40 stays -40; float math keeps the
        // fraction until the rounding.
        return Math.round(celsius * 9f / 5f + 32f);
    }

    /** Celsius text to the chosen unit as whole-number text; text that is no number is returned as it is. */
    public static String convertTemperature(String celsius, Context context) {
        // In Celsius mode the text comes back untouched, decimals included, while Fahrenheit
        // output is always a whole number: "21.5" gives 70.7, returned as "71".
        if (TextUtils.isEmpty(celsius) || !isFahrenheit(context)) {
            return celsius;
        }
        try {
            float value = Float.parseFloat(celsius.trim());
            return String.valueOf(Math.round(value * 9f / 5f + 32f));
        } catch (NumberFormatException e) {
            return celsius;
        }
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_UPDATE, true);
    }

    public static boolean isWifiUpdateEnabled(Context context) {
        // Only a stored "wifi" limits updates; the default "all" and any other value allow every
        // network.
        return NETWORK_WIFI.equals(prefs(context).getString(KEY_UPDATE_NETWORK, "all"));
    }

    /**
     * Takes a preferences object instead of a Context, so the caller chooses which preferences are
     * read.
     */
    public static boolean isNotificationEnabled(SharedPreferences settings) {
        return settings.getBoolean(KEY_NOTIFICATION, true);
    }

    public static boolean isTipsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_TIPS, true);
    }

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    /** The system's navigation-bar setting, overridden by the qemu.hw.mainkeys property. */
    public static boolean hasNavigationBar(Context context) {
        boolean hasBar = false;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and hasBar then stays
        // false unless the property says otherwise.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasBar = res.getBoolean(id);
        }
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            // SystemProperties is not public API, so it is reached by reflection; get is static,
            // so the receiver passed to invoke is ignored.
            String mainKeys = (String) get.invoke(props, "qemu.hw.mainkeys");
            // "1" means no bar and "0" forces a bar; an empty or other value keeps the resource
            // answer.
            if ("1".equals(mainKeys)) {
                hasBar = false;
            } else if ("0".equals(mainKeys)) {
                hasBar = true;
            }
        } catch (Exception e) {
            // no such property: keep the resource value
        }
        return hasBar;
    }

    public static String getDebugSchemeName(Context context, String code) {
        // Any code other than "1", null included, selects the second option in all three methods.
        return "1".equals(code) ? "http" : "https";
    }

    public static String getDebugMethodName(Context context, String code) {
        return "1".equals(code) ? "GET" : "POST";
    }

    public static String getDebugNetworkName(Context context, String code) {
        return "1".equals(code) ? OkHttpConnection.TAG3 : ApacheHttpConnection.TAG2;
    }
}
