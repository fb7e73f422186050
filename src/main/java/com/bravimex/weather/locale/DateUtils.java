/*
 * Builds each text with a fresh SimpleDateFormat in Locale.US, in the device zone or a named one,
 * and compares day texts as plain strings. convert12To24Time turns clock texts into the same
 * "HH:mm" form. The zero padding is what makes string order match time order.
 */
package com.bravimex.weather.locale;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day and time texts the screens compare as strings: days as "yyyy-MM-dd", times as zero-padded
 * 24-hour "HH:mm".
 */
public class DateUtils {
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm";

    private static String format(String pattern, TimeZone zone, long millis) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
        // Without a zone, the format keeps its default, the device zone at the time of the call.
        if (zone != null) {
            fmt.setTimeZone(zone);
        }
        return fmt.format(new Date(millis));
    }

    /** The zone for an id; null (the device zone) when the id is empty. */
    private static TimeZone zone(String tzId) {
        // TimeZone.getTimeZone gives GMT for an id it does not know, so a bad id formats in GMT.
        return TextUtils.isEmpty(tzId) ? null : TimeZone.getTimeZone(tzId);
    }

    public static String formatDate(long millis) {
        return format(DAY_PATTERN, null, millis);
    }

    public static String formatDateInZone(String tzId, long millis) {
        return format(DAY_PATTERN, zone(tzId), millis);
    }

    /** Sign of (day - today): below 0 for a past day, 0 for today, above 0 for a later day. */
    public static int compareDates(String today, String day) {
        if (today == null || day == null) {
            // With today missing, any day counts as later (1); with day missing, it counts as past
            // (-1); both missing give 0.
            return today == null ? (day == null ? 0 : 1) : -1;
        }
        // Works because "yyyy-MM-dd" text orders like the days it names: a day ending "-09"
        // against a today ending "-14" in the same month gives -1.
        return Integer.signum(day.compareTo(today));
    }

    public static String formatMonthDay(long millis) {
        // Unlike the other methods, this one uses the default locale, so its digits may follow the
        // device language.
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return format(TIME_PATTERN, null, millis);
    }

    /** A clock text ("6:05", "18:30:00", "6:05 pm") as "HH:mm"; other text is returned as it is. */
    public static String formatTime(String time) {
        return convert12To24Time(time);
    }

    public static String formatTimeInZone(String tzId, long millis) {
        return format(TIME_PATTERN, zone(tzId), millis);
    }

    /** "6:05 am" gives "06:05", "7:30 PM" gives "19:30"; 24-hour text is zero-padded. */
    public static String convert12To24Time(String time) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        String text = time.trim().toLowerCase(Locale.US);
        boolean pm = text.endsWith("pm");
        boolean am = text.endsWith("am");
        if (pm || am) {
            // The suffix is cut with or without a space before it, so "6:05pm" works like "6:05
            // pm".
            text = text.substring(0, text.length() - 2).trim();
        }
        String[] parts = text.split(":");
        // Text with no colon, such as "6", is returned unchanged.
        if (parts.length < 2) {
            return time;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            // "12:15 am" becomes "00:15", "12:30 pm" stays "12:30", and "13:00 pm" is left at 13;
            // the seconds in "18:30:00" are dropped, since only the first two parts are read.
            if (pm && hour < 12) {
                hour += 12;
            } else if (am && hour == 12) {
                hour = 0;
            }
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
