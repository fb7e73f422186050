/*
 * Tries each accepted form in order and returns the first Date that parses.
 */
package com.bravimex.weather.core.service.forecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of the weather XML: Yahoo style ("Mon, 14 Dec 2026 10:00 AM CST"), a plain day
 * ("14 Dec 2026"), ISO-8601 ("2026-12-14T10:00:00+0800", "2026-12-14") or epoch milliseconds.
 * Returns null when none fits.
 */
public class DateParser {

    /**
     * Order matters because parse accepts a leading match and ignores the rest: placed first,
     * "yyyy-MM-dd" would accept a full ISO time and drop the hour.
     */
    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy hh:mm a z",
            "dd MMM yyyy",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
    };

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        // All-digit text is read as epoch milliseconds before any pattern is tried, so a compact
        // day such as "20261214" becomes about 5.6 hours after the epoch.
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : PATTERNS) {
            // A new format per attempt means calls share no SimpleDateFormat state; Locale.US
            // reads month and day names in English whatever the device language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so out-of-range fields such as a 13th month fail and the next pattern
            // is tried, instead of rolling over.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException | IllegalArgumentException e) {
                // try the next form
            }
        }
        return null;
    }
}
