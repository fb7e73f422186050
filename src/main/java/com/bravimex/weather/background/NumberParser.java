/*
 * Reads stored text as an int through isEmpty and parseInt, with toInt as a second name for
 * parseInt.
 */
package com.bravimex.weather.background;

import android.text.TextUtils;

/**
 * Lenient number reading for values stored as text: null, empty, "null" or bad text read as 0, and
 * decimals ("12.0") are cut to their whole part.
 */
public class NumberParser {

    /**
     * The text is trimmed and case is ignored, so " NULL " also counts as empty.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text.trim());
    }

    public static int parseInt(String text) {
        if (isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimals are cut toward zero: "12.7" gives 12 and "-3.9" gives -3. A number past
                // the int range, such as "3000000000", becomes 2147483647 through the cast, and
                // "NaN" becomes 0.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }
}
