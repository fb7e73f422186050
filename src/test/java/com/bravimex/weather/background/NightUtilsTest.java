/*
 * Checks NightUtils.isNightTime against sunrise and sunset texts in the city's zone.
 */
package com.bravimex.weather.background;

import com.bravimex.weather.core.model.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Day or night in the city's own zone, from the feed's 12-hour sunrise and sunset texts. */
@RunWith(RobolectricTestRunner.class)
public class NightUtilsTest {

    /**
     * Builds the instant for a wall-clock time in the Shanghai zone, so the checks do not depend
     * on the JVM's default zone; milliseconds keep whatever getInstance read.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        cal.set(2026, Calendar.DECEMBER, 14, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void nightIsAfterSunsetOrBeforeSunriseInTheCityZone() {
        WeatherInfo weather = new WeatherInfo();
        weather.getAstronomy().sunrise = "7:20 am";
        weather.getAstronomy().sunset = "4:55 pm";
        weather.getLocation().timeZone = "Asia/Shanghai";
        // With sunrise 7:20 am and sunset 4:55 pm, 10:00 and 16:30 are day, while 17:00, 6:59 and
        // 0:05 fall outside that span and are night.
        assertFalse(NightUtils.isNightTime(weather, at(10, 0)));
        assertFalse(NightUtils.isNightTime(weather, at(16, 30)));
        assertTrue(NightUtils.isNightTime(weather, at(17, 0)));
        assertTrue(NightUtils.isNightTime(weather, at(6, 59)));
        assertTrue(NightUtils.isNightTime(weather, at(0, 5)));
    }
}
