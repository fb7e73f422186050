/*
 * Reads system properties through reflection and turns them into the widget's brand check and date
 * texts. Every query reads the property again, so a change takes effect on the next call. Date
 * texts use SimpleDateFormat in the default locale at the current time.
 */
package com.bravimex.weather.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;


import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

/**
 * Date texts of the home-screen widgets and the device switches that choose them: the brand
 * (Altice) and the system property ro.weather.date_format (unset: no custom date; "default": the
 * default week/month text; otherwise a date pattern shown as it is).
 */
public class WidgetUtils {
    public static final String ACTION_CURRENT_WEATHER_CHANGED = "com.bravimex.weather.current.changed";

    static final String PROP_DATE_FORMAT = "ro.weather.date_format";

    /**
     * android.os.SystemProperties is reached through reflection. Its get is static, so the
     * receiver passed to invoke is ignored. Any failure gives the empty string, and so does an
     * unset property.
     */
    private static String getSystemProperty(String name) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            return (String) get.invoke(props, name, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static String getBrand() {
        String brand = getSystemProperty("ro.product.brand");
        // Falls back to Build.BRAND when the property reads empty.
        return TextUtils.isEmpty(brand) ? Build.BRAND : brand;
    }

    public static boolean isAltice() {
        return "Altice".equalsIgnoreCase(getBrand());
    }

    public static boolean isCustomDateEnabled() {
        // True for any set value, including "default".
        return !TextUtils.isEmpty(getSystemProperty(PROP_DATE_FORMAT));
    }

    public static boolean isDefaultDateFormat() {
        return "default".equalsIgnoreCase(getSystemProperty(PROP_DATE_FORMAT));
    }

    /** The custom pattern applied to now; throws for a pattern SimpleDateFormat rejects. */
    public static String getCustomDateText() {
        return format(System.currentTimeMillis(), getSystemProperty(PROP_DATE_FORMAT));
    }

    public static boolean shouldUseDefaultDate() {
        // An unset property formats with an empty pattern to an empty text, so the result is true.
        // A pattern that yields only spaces is also true after trim.
        return TextUtils.isEmpty(getCustomDateText().trim());
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(time);
    }

    // The callers split each pattern's text at ", " into week and month.
    public static String getAlticeDatePattern(Context context) {
        // The context is not used; each of these patterns is fixed.
        return "EEE, d MMM";
    }

    public static String getWikoDatePattern(Context context) {
        return "EEEE, d MMMM";
    }

    public static String getDatePattern(Context context) {
        return "EEE, MM/dd";
    }

    /**
     * Splits a system date pattern holding a weekday ("EE") into {week, month}: the weekday of
     * now, and now in the pattern without its weekday part.
     */
    public static String[] splitWeekAndMonth(Context context, String systemPattern) {
        String[] result = {"", ""};
        if (TextUtils.isEmpty(systemPattern)) {
            return result;
        }
        long now = System.currentTimeMillis();
        try {
            // For "EEE, MM/dd", removing the runs of E leaves ", MM/dd". Trimming separators at
            // both ends then leaves "MM/dd", so the result is the weekday plus the day in MM/dd
            // form.
            String dayPattern = systemPattern.replaceAll("E+", "")
                    .replaceAll("^[\\s,./-]+|[\\s,./-]+$", "");
            // The weekday always uses the short form EEE, whatever number of E letters the pattern
            // has.
            result[0] = format(now, "EEE");
            // A pattern holding only a weekday leaves nothing, so the month part stays empty.
            result[1] = TextUtils.isEmpty(dayPattern) ? "" : format(now, dayPattern);
        } catch (IllegalArgumentException e) {
            result[0] = "";
            result[1] = "";
        }
        return result;
    }
}
