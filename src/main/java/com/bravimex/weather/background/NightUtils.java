/*
 * Decides whether an instant is night at a weather location, meaning after sunset or before
 * sunrise, by comparing time-of-day strings in the location's time zone.
 */
package com.bravimex.weather.background;

import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.DateUtils;

public class NightUtils {
	private static String TAG = "IsInNight";																   
	public static boolean isNightTime(WeatherInfo weatherInfo, long currentTime) {
		//判断晚上：当前时间>日落 &&当前时间<0点
		//         当前时间<日出 &&当前时间>0点
		String sunrise = weatherInfo.getAstronomy().sunrise;
		String sunset = weatherInfo.getAstronomy().sunset;
		sunrise = DateUtils.convert12To24Time(sunrise);
		sunset = DateUtils.convert12To24Time(sunset);
		String currentTimeStr = DateUtils.formatTimeInZone(weatherInfo.getLocation().timeZone, currentTime);
		// Plain string comparison, so all three times must share one format. Example: with sunset
		// "18:40" and sunrise "06:10", "21:05" and "05:30" are night and "12:00" is not.
		boolean isNightTime = (currentTimeStr.compareTo(sunset) > 0) || (currentTimeStr.compareTo(sunrise) < 0);
		Logger2.debug(TAG, "是否为晚上：" +  isNightTime);
		return isNightTime;
	}
}
