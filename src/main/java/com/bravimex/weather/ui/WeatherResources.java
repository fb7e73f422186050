/*
 * Turns weather codes, wind readings, dates and lifestyle-index keys into Android strings, colors,
 * drawables and raw resources for display. A single instance, created when the class loads, holds
 * a Context and a set of arrays read from resources. init stores the Context and loads the arrays,
 * and refresh reloads them through the same Context. Any instance method that reads the Context or
 * those arrays therefore needs init to have run first, or it throws a NullPointerException. The
 * code-to-resource methods are switch tables that return a fixed default for any code they do not
 * list. formatDate and isSameDay are static and need no setup.
 */
package com.bravimex.weather.ui;

import android.content.Context;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.ui.effect.TimeOfDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shared holder of display lookups. Its array fields stay null until init runs, and they are
 * replaced as a whole on each refresh.
 */
public class WeatherResources {
    
    //Wind Direction & Power
    private int[] windSpeedLevels;
    /**
     * Wind direction angles are compared against the incoming direction times ten, so they are
     * kept in tenths of a degree and must ascend. Names are parallel to angles and are used on an
     * exact match. Regions are indexed by the lower bound of a gap between two angles, so they
     * need at least one entry fewer than the angles.
     */
    private int[] windDirectionAngles;
    private String[] windDirectionNames;
    private String[] windDirectionRegions;
    
    //Drsg
    private String[] drsgIndexNames;
    /**
     * Each lifestyle index category uses two parallel arrays: the key strings and, at the same
     * position, the text shown for that key.
     */
    private String[] drsgNames;
    
    //Uv
    private String[] uvIndexNames;
    private String[] uvNames;
    
    //Cw
    private String[] cwIndexNames;
    private String[] cwNames;
    
    //Travel
    private String[] travIndexNames;
    /**
     * Read by getTravelIndexValue, which needs at least as many entries here as in travIndexNames.
     */
    private String[] travNames;
    
    //Flu
    private String[] fluIndexNames;
    private String[] fluNames;
    
    //Sport
    private String[] sportIndexNames;
    private String[] sportNames;
    
    //Windmill
    private int[] windmillSpeedLevels;
    
    /**
     * Set only by init, and used both to load the arrays and to resolve strings at call time.
     */
    private Context context;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null. The instance is
     * still unusable until init is called.
     */
    private static WeatherResources instance = new WeatherResources();

    /**
     * Returns the shared instance without initializing it. Callers reach a working object only
     * after init has been called once with a Context.
     */
    public synchronized static WeatherResources getInstance() {
        return instance;
    }
    
    /**
     * Must run before any lookup that reads the Context or the arrays. Calling it again replaces
     * the stored Context and reloads every array from it.
     */
    public void init(Context context) {
        this.context = context;
        
        //Load resource
        loadResources();
    }
    
    /**
     * Replaces every array field with a fresh copy from the stored Context's resources. The wind
     * arrays must keep the order and parallel lengths that the wind lookup methods index by.
     */
    private void loadResources() {
        //Wind
        windSpeedLevels = context.getResources().getIntArray(R.array.wind_speed);
        windDirectionAngles = context.getResources().getIntArray(R.array.wind_direction);
        windDirectionNames = context.getResources().getStringArray(R.array.wind_direction_name);
        windDirectionRegions = context.getResources().getStringArray(R.array.wind_direction_region);
        
        //Drsg
        drsgIndexNames = context.getResources().getStringArray(R.array.drsg_index);
        drsgNames = context.getResources().getStringArray(R.array.drsg);
        
        //Uv
        uvIndexNames = context.getResources().getStringArray(R.array.uv_index);
        uvNames = context.getResources().getStringArray(R.array.uv);
        
        //Cw
        cwIndexNames = context.getResources().getStringArray(R.array.cw_index);
        cwNames = context.getResources().getStringArray(R.array.cw);
        
        //Travel
        travIndexNames = context.getResources().getStringArray(R.array.trav_index);
        travNames = context.getResources().getStringArray(R.array.trav);
        
        //Flu
        fluIndexNames = context.getResources().getStringArray(R.array.flu_index);
        fluNames = context.getResources().getStringArray(R.array.flu);
        
        //Sport
        sportIndexNames = context.getResources().getStringArray(R.array.sport_index);
        sportNames = context.getResources().getStringArray(R.array.sport);
        
        //Windmill speed
        windmillSpeedLevels = context.getResources().getIntArray(R.array.windmill_speed);
    }
    
    /**
     * Re-reads every array through the Context stored by init, so the values follow that Context's
     * current resources. Calling it before init throws, because the Context is still null.
     */
    public void refresh() {
        loadResources();
    }
    
    /**
     * The incoming direction is scaled by ten to match the angle table. An exact match returns the
     * name at that position, and a value strictly between two neighbouring angles returns the
     * region at the lower one's position. When nothing matches, the first name is returned.
     */
    public String getWindDirectionName(int direction) {
        int index = 0;
        String ret = windDirectionNames[index];
        // Example: a direction of 22 becomes 220. If the table holds 0 and 450 at positions 0 and
        // 1, then 220 lies between them and windDirectionRegions[0] is returned.
        direction = direction * 10;
        // A full turn of 360 (3600 after scaling) is folded to 0, so it resolves to the same entry
        // as a direction of 0.
        if (direction == 3600) {
            direction = 0;
        }
        // The loop stops one short of the last angle so that windDirectionAngles[i+1] stays in
        // bounds.
        for (int i = 0, length = windDirectionAngles.length - 1; i < length; i++) {
            if (direction == windDirectionAngles[i]) {
                ret = windDirectionNames[i];
                break;
            } else if (direction > windDirectionAngles[i] && direction < windDirectionAngles[i+1]) {
                ret = windDirectionRegions[i];
                break;
            }
        }
        return ret;
    }
    
    /**
     * Uses the wind level as an index into the windmill table. That table therefore needs at least
     * as many entries as windSpeedLevels, because the level can reach windSpeedLevels.length - 1.
     */
    public int getWindmillSpeed(float speed) {
        return windmillSpeedLevels[getWindLevel(speed)];
    }
    
    /**
     * Returns a position in windSpeedLevels rather than a speed, so the result ranges from 0 to
     * length - 1. An empty threshold array yields -1.
     */
    public int getWindLevel(float windSpeed) {
        int level = 0;
        // Multiplying by 1000/3600 turns kilometres per hour into metres per second, and the extra
        // factor of ten keeps one decimal as an integer. Example: 36 km/h gives 36 * 1000 / 3600 *
        // 10 = 100. The cast truncates, so 37.9 km/h gives 105.
        int speedmPs = (int) (windSpeed * 1000 / 3600 * 10);
        int length = windSpeedLevels.length;
        // Starts at the highest level, so a speed that reaches or passes every threshold keeps it
        // when the loop finds no match.
        level = length - 1;
        for (int i = 0; i < length; i++) {
            // The level is the index of the first threshold that is greater than the converted
            // speed, so the thresholds must be in ascending order. A speed at or above every
            // threshold gets the highest level.
            if (speedmPs < windSpeedLevels[i]) {
                level = i;
                break;
            }
        }
        return level;
    }
    
    /**
     * Inserts the numeric level from getWindLevel into the formatted wind_level string.
     */
    public String getWindLevelText(float windSpeed) {
        return context.getString(R.string.wind_level, getWindLevel(windSpeed));
    }
    
    /**
     * Passes min and max through unchanged as format arguments to the temperature range string.
     */
    public String formatTempRange(String min, String max) {
        return context.getString(R.string.weather_curr_temp_range, min, max);
    }
    
    /**
     * Resolves the label through getWeatherTextRes. Codes outside 1 to 26 give the unknown-weather
     * string.
     */
    public String getWeatherText(int weatherCode) {
        return context.getString(getWeatherTextRes(weatherCode));
    }
    
    /**
     * Uses a different code grouping from getWeatherText, so one code can give a different string
     * from each method.
     */
    public String getWeatherDescription(int weatherCode) {
        return context.getString(getWeatherDescriptionRes(weatherCode));
    }
    
    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone.
     * DateFormat.format accepts a Number and reads it as milliseconds since the epoch, which is
     * why a Long is passed directly.
     */
    public static String formatDate(Long date, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        return fmt.format(date);
    }
    
    public static boolean isSameDay(Long date) {
        boolean result = false;
        Calendar nowCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(date);
        result = nowCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH)
                && nowCal.get(Calendar.DAY_OF_WEEK) == dateCal.get(Calendar.DAY_OF_WEEK);
        return result;
    }
    
    /**
     * Codes 0 to 8 and 33 to 38 get the normal color. Every other code, including negative or
     * unknown ones, falls through to the bad-weather color.
     */
    public int getWeatherColor(int weatherCode) {
        int colorId = R.color.bad_weather_color;
        switch (weatherCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                colorId = R.color.normal_weather_color;
                break;
        }
        return colorId;
    }

    /**
     * Maps codes 1 to 26 to icons, with 5 and 6 sharing light rain and 14 and 15 sharing light
     * snow. Code 0 and any unlisted code give the null icon.
     */
    public int getWeatherIcon(int weatherCode) {
        int resId = R.drawable.weather_null;
        switch (weatherCode) {
            case 1:
                resId = R.drawable.weather_tornado;
                break;
            case 2:
                resId = R.drawable.weather_tropical_storm;
                break;
            case 3:
                resId = R.drawable.weather_hurricane;
                break;
            case 4:
                resId = R.drawable.weather_blustery;
                break;
            case 5:
            case 6:
                resId = R.drawable.weather_light_rain;
                break;
            case 7:
                resId = R.drawable.weather_heavy_rain;
                break;
            case 8:
                resId = R.drawable.weather_showers;
                break;
            case 9:
                resId = R.drawable.weather_thunderstorms;
                break;
            case 10:
                resId = R.drawable.weather_rainstorms;
                break;
            case 11:
                resId = R.drawable.weather_severe_rainstorms;
                break;
            case 12:
                resId = R.drawable.weather_rain_and_snow;
                break;
            case 13:
                resId = R.drawable.weather_rain_and_hail;
                break;
            case 14:
            case 15:
                resId = R.drawable.weather_light_snow;
                break;
            case 16:
                resId = R.drawable.weather_heavy_snow;
                break;
            case 17:
                resId = R.drawable.weather_snow_showers;
                break;
            case 18:
                resId = R.drawable.weather_snow_and_hail;
                break;
            case 19:
                resId = R.drawable.weather_hail;
                break;
            case 20:
                resId = R.drawable.weather_dust;
                break;
            case 21:
                resId = R.drawable.weather_foggy;
                break;
            case 22:
                resId = R.drawable.weather_haze;
                break;
            case 23:
                resId = R.drawable.weather_sunny;
                break;
            case 24:
                resId = R.drawable.weather_sunny_night;
                break;
            case 25:
                resId = R.drawable.weather_cloudy;
                break;
            case 26:
                resId = R.drawable.weather_cloudy_night;
                break;
        }
        return resId;
    }
    /**
     * The code is used as the suffix of the matching drawable, e.g. 17 gives
     * accu_weather_type17_icon. Codes 9, 10, 27, 28, 30, 31 and anything outside 1 to 44 have no
     * case and return weather_null.
     */
    public int getAccuWeatherIcon(int accuCode) {
        int resId = R.drawable.weather_null;
        switch (accuCode) {
        
            case 1:
                resId = R.drawable.accu_weather_type1_icon;
                break;
            case 2:
                resId = R.drawable.accu_weather_type2_icon;
                break;
            case 3:
                resId = R.drawable.accu_weather_type3_icon;
                break;
            case 4:
                resId = R.drawable.accu_weather_type4_icon;
                break;
            case 5:
                resId = R.drawable.accu_weather_type5_icon;
                break;
            case 6:
                resId = R.drawable.accu_weather_type6_icon;
                break;
            case 7:
                resId = R.drawable.accu_weather_type7_icon;
                break;
            case 8:
                resId = R.drawable.accu_weather_type8_icon;
                break;
            case 11:
                resId = R.drawable.accu_weather_type11_icon;
                break;
            case 12:
                resId = R.drawable.accu_weather_type12_icon;
                break;
            case 13:
                resId = R.drawable.accu_weather_type13_icon;
                break;
            case 14:
                resId = R.drawable.accu_weather_type14_icon;
                break;
            case 15:
                resId = R.drawable.accu_weather_type15_icon;
                break;
            case 16:
                resId = R.drawable.accu_weather_type16_icon;
                break;
            case 17:
                resId = R.drawable.accu_weather_type17_icon;
                break;
            case 18:
                resId = R.drawable.accu_weather_type18_icon;
                break;
            case 19:
                resId = R.drawable.accu_weather_type19_icon;
                break;
            case 20:
                resId = R.drawable.accu_weather_type20_icon;
                break;
            case 21:
                resId = R.drawable.accu_weather_type21_icon;
                break;
            case 22:
                resId = R.drawable.accu_weather_type22_icon;
                break;
            case 23:
                resId = R.drawable.accu_weather_type23_icon;
                break;
            case 24:
                resId = R.drawable.accu_weather_type24_icon;
                break;
            case 25:
                resId = R.drawable.accu_weather_type25_icon;
                break;
            case 26:
                resId = R.drawable.accu_weather_type26_icon;
                break;
            case 29:
                resId = R.drawable.accu_weather_type29_icon;
                break;
            case 32:
                resId = R.drawable.accu_weather_type32_icon;
                break;
            case 33:
                resId = R.drawable.accu_weather_type33_icon;
                break;
            case 34:
                resId = R.drawable.accu_weather_type34_icon;
                break;
            case 35:
                resId = R.drawable.accu_weather_type35_icon;
                break;
            case 36:
                resId = R.drawable.accu_weather_type36_icon;
                break;
            case 37:
                resId = R.drawable.accu_weather_type37_icon;
                break;
            case 38:
                resId = R.drawable.accu_weather_type38_icon;
                break;
            case 39:
                resId = R.drawable.accu_weather_type39_icon;
                break;
            case 40:
                resId = R.drawable.accu_weather_type40_icon;
                break;
            case 41:
                resId = R.drawable.accu_weather_type41_icon;
                break;
            case 42:
                resId = R.drawable.accu_weather_type42_icon;
                break;
            case 43:
                resId = R.drawable.accu_weather_type43_icon;
                break;
            case 44:
                resId = R.drawable.accu_weather_type44_icon;
                break;
            }
            return resId;
    }
    
    /**
     * Codes 1, 2, 3 and 5 always get the yellow vector color, whatever isDayTime is. Any other
     * code gets white by day and the plain vector color by night.
     */
    public int getWeatherVectorColor(int weatherCode, boolean isDayTime) {
        int colorId = isDayTime ? R.color.white_color : R.color.widget_weather_vector_color;
        switch (weatherCode) {
            case 1:
            case 2:
            case 3:
            case 5:
                colorId = R.color.widget_weather_vector_color_yellow;
                break;
        }
        return colorId;
    }
    
    /**
     * Groups codes into notification icons. The grouping matches getWeatherDescriptionRes, except
     * that 4, 6, 7 and 8 share the cloudy icon with each other but not with 35, 36 and 38, which
     * get the night cloudy icon. Unlisted codes give the null notification icon.
     */
    public int getNotificationIcon(int weatherCode) {
        int resId = R.drawable.weather_notification_null;
        switch (weatherCode) {
            case 1:
            case 2:
            case 3:
            case 5:
                resId = R.drawable.weather_notification_sunny;
                break;
            case 4:
            case 6:
            case 7:
            case 8:
                resId = R.drawable.weather_notification_cloudy;
                break;
            case 11:
                resId = R.drawable.weather_notification_foggy;
                break;
            case 12:
            case 13:
            case 14:
            case 39:
            case 40:
                resId = R.drawable.weather_notification_showers;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                resId = R.drawable.weather_notification_thunderstorms;
                break;
            case 18:
            case 26:
                resId = R.drawable.weather_notification_heavy_rain;
                break;
            case 19:
            case 20:
            case 21:
            case 43:
                resId = R.drawable.weather_notification_light_snow;
                break;
            case 22:
            case 23:
            case 24:
            case 44:
                resId = R.drawable.weather_notification_heavy_snow;
                break;
            case 25:
                resId = R.drawable.weather_notification_hail;
                break;
            case 29:
                resId = R.drawable.weather_notification_rain_and_snow;
                break;
            case 32:
                resId = R.drawable.weather_notification_blustery;
                break;
            case 33:
            case 34:
            case 37:
                resId = R.drawable.weather_notification_sunny_night;
                break;
            case 35:
            case 36:
            case 38:
                resId = R.drawable.weather_notification_cloudy_night;
                break;
        }
        return resId;
    }
    
    /**
     * Serves only getWeatherText. It follows the same 1 to 26 numbering as getWeatherIcon but
     * separates 5 and 6, and 14 and 15, into different strings.
     */
    private int getWeatherTextRes(int weatherCode) {
        int resId = R.string.weather_unknow;
        switch (weatherCode) {
            case 1:
                resId = R.string.weather_tornado;
                break;
            case 2:
                resId = R.string.weather_tropical_storm;
                break;
            case 3:
                resId = R.string.weather_hurricane;
                break;
            case 4:
                resId = R.string.weather_blustery;
                break;
            case 5:
                resId = R.string.weather_light_rain;
                break;
            case 6:
                resId = R.string.weather_rain;
                break;
            case 7:
                resId = R.string.weather_heavy_rain;
                break;
            case 8:
                resId = R.string.weather_showers;
                break;
            case 9:
                resId = R.string.weather_thunderstorms;
                break;
            case 10:
                resId = R.string.weather_rainstorms;
                break;
            case 11:
                resId = R.string.weather_severe_rainstorms;
                break;
            case 12:
                resId = R.string.weather_rain_and_snow;
                break;
            case 13:
                resId = R.string.weather_rain_and_hail;
                break;
            case 14:
                resId = R.string.weather_light_snow;
                break;
            case 15:
                resId = R.string.weather_snow;
                break;
            case 16:
                resId = R.string.weather_heavy_snow;
                break;
            case 17:
                resId = R.string.weather_snow_showers;
                break;
            case 18:
                resId = R.string.weather_snow_and_hail;
                break;
            case 19:
                resId = R.string.weather_hail;
                break;
            case 20:
                resId = R.string.weather_dust;
                break;
            case 21:
                resId = R.string.weather_foggy;
                break;
            case 22:
                resId = R.string.weather_haze;
                break;
            case 23:
                resId = R.string.weather_sunny;
                break;
            case 24:
                resId = R.string.weather_sunny_night;
                break;
            case 25:
                resId = R.string.weather_cloudy;
                break;
            case 26:
                resId = R.string.weather_cloudy_night;
                break;
        }
        return resId;
    }
    
    /**
     * Unlike the other tables, the starting value is cloudy but the default branch replaces it
     * with unknown. So cloudy is reached only through the explicit cases that just break.
     */
    private int getWeatherDescriptionRes(int weatherCode) {
        int resId = R.string.weather_cloudy;
        switch (weatherCode) {
            case 1:
            case 2:
            case 3:
            case 5:
                resId = R.string.weather_sunny;
                break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 35:
            case 36:
            case 38:
                // These codes keep the cloudy string set before the switch. The empty break is
                // what stops them from reaching the default branch.
                break;
            case 11:
                resId = R.string.weather_foggy;
                break;
            case 12:
            case 13:
            case 14:
            case 39:
            case 40:
                resId = R.string.weather_showers;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                resId = R.string.weather_thunderstorms;
                break;
            case 18:
            case 26:
                resId = R.string.weather_rain;
                break;
            case 19:
            case 20:
            case 21:
            case 43:
                resId = R.string.weather_light_snow;
                break;
            case 22:
            case 23:
            case 24:
            case 44:
                resId = R.string.weather_snow;
                break;
            case 25:
                resId = R.string.weather_hail;
                break;
            case 29:
                resId = R.string.weather_rain_and_snow;
                break;
            case 32:
                resId = R.string.weather_blustery;
                break;
            case 33:
            case 34:
            case 37:
                resId = R.string.weather_sunny_night;
                break;
            // Any code not listed above, such as 9, 10 or 27, ends here with the unknown string.
            default:
                resId = R.string.weather_unknow;
                break;
        }
        return resId;
    }
    
    /**
     * Picks the background from the code group and then from timeOfDay. Only Day and Night change
     * the result, so any other TimeOfDay value, or null, leaves the initial clear-day background
     * for groups that check the time. Code 11 ignores timeOfDay and always gets the fog
     * background.
     */
    public int getBackgroundResource(int weatherCode, TimeOfDay timeOfDay) {
        // Also the result for any code with no case, e.g. 9 or 30, whatever timeOfDay is.
        int bg = R.drawable.clear_day_bg;
        Logger2.log("UIManager", "getAccuBackgroundResource, type = " + weatherCode);
        switch (weatherCode) {
        case 1:
        case 2:
        case 3:
        case 5:
            // Compared with == on the enum constant, so a null timeOfDay matches neither branch
            // and raises no exception.
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.clear_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.clear_night_bg;
            }
            break;
        case 4:
        case 6:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.cloud_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.cloudy_night_xml_bg;
            }
            break;
        case 7:
        case 8:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.cloud_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.cloudy_night_xml_bg;
            }
            break;
        case 11:
            bg = R.drawable.cloudy_fog_bg;
            break;
        case 12:
        case 18:
        case 19:
        case 22:
        case 24:
        case 25:
        case 26:
        case 29:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.rain_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.rain_night_bg;
            }
            break;
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 20:
        case 21:
        case 23:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.rain_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.rain_night_bg;
            }
            break;
        case 32:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.clear_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.clear_night_bg;
            }
            break;
        case 35:
        case 36:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.cloud_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.cloudy_night_xml_bg;
            }
            break;
        case 33:
        case 34:
        case 37:
            if (TimeOfDay.Day == timeOfDay) {
                bg = R.drawable.clear_day_bg;
            } else if (TimeOfDay.Night == timeOfDay) {
                bg = R.drawable.clear_night_bg;
            }
            break;
        }
        return bg;
    }
  /**
   * Returns a raw resource id for animated or media backgrounds grouped by code. Codes 9 to 11,
   * 27, 28, 30, 31 and anything else unlisted return -1, so callers must check for -1 before using
   * the result as a resource id.
   */
  public int getWeatherRawResource(int weatherCode) {
        int resId = -1;
        switch (weatherCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                resId = R.raw.clear_day;
                break;
            case 12:
            case 13:
            case 14:
            case 18:
            case 26:
            case 29:
            case 39:
            case 40:
                resId = R.raw.rain_small_day;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                resId = R.raw.thunder_rain_day;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44:
                resId = R.raw.snow;
                break;
            case 24:
            case 25:
                resId = R.raw.hailstone_day;
                break;
            case 32:
                resId = R.raw.wind_day;
                break;
        }
        return resId;
    }
    
    /**
     * Linear search over the travel keys. The first equal key wins if keys repeat, and a key not
     * found gives the live_index_none string. Because equals is called on index, a null index
     * throws.
     */
    public String getTravelIndexValue(String index) {
        String name = context.getString(R.string.live_index_none);
        for (int i = 0; i < travIndexNames.length; i++) {
            if (index.equals(travIndexNames[i])) {
                name = travNames[i];
                break;
            }
        }
        return name;
    }
    
    /**
     * Same search as the travel lookup, over the flu arrays. fluNames must be at least as long as
     * fluIndexNames.
     */
    public String getFluIndexValue(String index) {
        String name = context.getString(R.string.live_index_none);
        for (int i = 0; i < fluIndexNames.length; i++) {
            if (index.equals(fluIndexNames[i])) {
                name = fluNames[i];
                break;
            }
        }
        return name;
    }
    
    /**
     * Same search as the travel lookup, over the sport arrays. A null index throws, and an
     * unmatched key returns live_index_none.
     */
    public String getSportIndexValue(String index) {
        String name = context.getString(R.string.live_index_none);
        for (int i = 0; i < sportIndexNames.length; i++) {
            if (index.equals(sportIndexNames[i])) {
                name = sportNames[i];
                break;
            }
        }
        return name;
    }
}
