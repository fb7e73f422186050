/*
 * Defines the content URIs the weather provider answers to, as one nested class per table path,
 * each holding a parsed CONTENT_URI constant.
 */
package com.bravimex.weather.core.provider;

import android.net.Uri;

public class Uris {
    public static final class CityUri {
        /**
         * Every URI shares the authority "com.bravimex.weather"; only the path picks the table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.bravimex.weather/city");
    }

    /**
     * Uses the weather_new path. BaseUri declares no members, so this class adds nothing beyond
     * its own CONTENT_URI.
     */
    public static final class WeatherUri extends BaseUri {
        public static final Uri CONTENT_URI = Uri.parse("content://com.bravimex.weather/weather_new");
    }

    public static final class CityFlagsUri {
        public static final Uri CONTENT_URI = Uri.parse("content://com.bravimex.weather/city_flags");
    }

    public static final class WidgetUri {
        public static final Uri CONTENT_URI = Uri.parse("content://com.bravimex.weather/widgets");
    }

    private static abstract class BaseUri {
    }
}
