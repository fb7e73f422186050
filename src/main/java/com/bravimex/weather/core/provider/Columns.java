/*
 * Holds the column-name lists for each table of the weather content provider: one nested class per
 * table, each exposing a static COLUMNS array in a fixed order. Most tables start with "_id" and
 * carry "city_id" to tie rows back to a city; DailyForecastColumns puts "city_id" after its first
 * four forecast fields rather than second. WeatherColumns declares no array of its own.
 * WeatherColumns.COLUMNS therefore resolves to the array inherited from the private
 * BaseWeatherColumns.
 */
package com.bravimex.weather.core.provider;

public class Columns {
    /**
     * Update rows are keyed by country and language, and this is the only table here with no
     * city_id column.
     */
    public static class UpdateColumns {
        public static final String[] COLUMNS = {
                "_id",
                "country",
                "language",
                "update_time"
        };
    }

    /**
     * Has no body; its COLUMNS is the static field inherited from BaseWeatherColumns. That base
     * class is private, so this public subclass is how code outside Columns reaches the weather
     * column list.
     */
    public static class WeatherColumns extends BaseWeatherColumns {
    }

    /**
     * Place rows pair a city_id with a display name, country, language and a type value.
     */
    public static class PlaceColumns {
        public static final String[] COLUMNS = {
                "_id",
                "city_id",
                "name",
                "country",
                "language",
                "type"
        };
    }

    /**
     * Current-condition columns per city, grouped in this order: basic readings and codes, then
     * feels-like, visibility and UV, then precipitation chances and amounts, then dew point,
     * gusts, ceiling and cloud cover.
     */
    public static class ConditionColumns {
        public static final String[] COLUMNS = {
                "_id",

                "city_id",
                "date",
                "tmp",
                "pop",
                "hum",
                "pres",
                "wind_spd",
                "wind_sc",
                "wind_deg",
                "wind_dir",
                "condition",
                "acc_code",
                "phrase",

                "realfeel_value",
                "visibility_value",
                "uvindex",
                "uvindex_text",

                "rain_probability",
                "snow_probability",
                "rain_value",
                "snow_value",

                "dewpoint_value",
                "windgustspeed_value",
                "windgustdirection_degrees",
                "windgustdirection_localized",
                "ceiling_value",
                "cloud_cover"
        };
    }

    /**
     * Two existence columns come before the pollutant readings. Each suggestion topic after "qlty"
     * appears as a _brf and _txt pair in the same order.
     */
    public static class AirQualityColumns {
        public static final String[] COLUMNS = {
                "_id",

                "city_id",

                "aqi_exist",
                "suggestion_exist",
                "pm25",
                "pm10",
                "SO2",
                "NO2",
                "CO",
                "O3",
                "qlty",
                "comf_brf",
                "comf_txt",
                "drsg_brf",
                "drsg_txt",
                "uv_brf",
                "uv_txt",
                "cw_brf",
                "cw_txt",
                "trav_brf",
                "trav_txt",
                "flu_brf",
                "flu_txt",
                "sport_brf",
                "sport_txt"
        };
    }

    /**
     * One row per day per city. The d_ and n_ groups list the same thirteen fields in the same
     * order for the day part and the night part. Only the night part adds its three phrase columns
     * at the end.
     */
    public static class DailyForecastColumns {
        public static final String[] COLUMNS = {
                "_id",

                "low",
                "high",
                "condition",
                "dayofweek",

                "city_id",
                "date",

                "code_n",
                "acc_code",
                "code_phrase",
                "short_phrase",
                "long_phrase",
                "link",

                "sun_rise",
                "sun_set",
                "realfeel_minvalue",
                "realfeel_maxvalue",

                "d_rainpr",
                "d_snowpr",
                "d_windspdval",
                "d_winddirdeg",
                "d_winddirloc",
                "d_windgustspdval",
                "d_windgustdirdeg",
                "d_windgustdirloc",
                "d_rainvalue",
                "d_snowvalue",
                "d_hoursofrain",
                "d_hoursofsnow",
                "d_cloudcover",
                "n_rainpr",
                "n_snowpr",
                "n_windspdval",
                "n_winddirdeg",
                "n_winddirloc",
                "n_windgustspdval",
                "n_windgustdirdeg",
                "n_windgustdirloc",
                "n_rainvalue",
                "n_snowvalue",
                "n_hoursofrain",
                "n_hoursofsnow",
                "n_cloudcover",

                "n_iconphrase",
                "n_shortphrase",
                "n_longphrase"
        };
    }

    /**
     * Shares its first five columns with CityListColumns, in the same order, and adds current_city
     * and located_city after them.
     */
    public static class CityColumns {
        public static final String[] COLUMNS = {
                "_id",
                "city_id",
                "sort_id",
                "name",
                "timeZone",

                "current_city",
                "located_city"
        };
    }

    public static class CityListColumns {
        public static final String[] COLUMNS = {
                "_id",

                "city_id",
                "sort_id",
                "name",
                "timeZone"
        };
    }

    /**
     * Widget rows hold a city, a weather_id, ten numbered slots forecast0 through forecast9, and a
     * trailing timeZone.
     */
    public static class WidgetColumns {
        public static final String[] COLUMNS = {
                "_id",
                "city_id",
                "sort_id",
                "name",
                "weather_id",
                "forecast0",
                "forecast1",
                "forecast2",
                "forecast3",
                "forecast4",
                "forecast5",
                "forecast6",
                "forecast7",
                "forecast8",
                "forecast9",
                "timeZone"
        };
    }

    /**
     * Being private, it can't be named outside Columns, so its array is reached through
     * WeatherColumns.
     */
    private static abstract class BaseWeatherColumns {
        public static final String[] COLUMNS = {
                "_id",

                "city_id",
                "update_millis",
                "forecast_date",
                "condition",
                "temperature",
                "humidity",
                "wind_speed",
                "wind_direction",
                "pressure",
                "sunrise",
                "sunset",
                "visibility",
                "pcpn",
                "fl",
                "acc_code",
                "phrase",
                "logo",
                "logo_text",
                "logo_image",
                "alert_text",
                "condition_link",
                "hourly_link",
                "suggestion_link",

                "realfeel_value",
                "uvindex",
                "uvindex_text",
                "pressurelocalized_text",
                "pressure_code",

                "dewpoint_value",
                "windgust_value",
                "windgust_unit",
                "cloud_cover",
                "ceiling_value",
                "ceiling_unit",
                "past24_value",
                "headline_text"
        };
    }
}
