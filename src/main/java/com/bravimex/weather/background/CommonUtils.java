/*
 * Static helpers shared by the weather app's background code. They check the network and the
 * location setting, and schedule repeating alarms for the auto-update, location and hot-city
 * services. They keep flags, timestamps and a saved city in the default SharedPreferences, each in
 * set/clear/get groups keyed by fixed strings that the writer and the reader must share.
 * Configuration values come from a device config parser first, then from an XML file on the system
 * partition. A weather-used value lives in a row of a settings content provider. No state is held
 * in the class; every call works through the given Context.
 */
package com.bravimex.weather.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.Window;

import com.bravimex.config.ApeConfigParser;
import com.bravimex.weather.AutoUpdateService;
import com.bravimex.weather.LocationUpdateService;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.services.HotCityUpdateService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {

	/**
	 * Returns false when there is no active network; otherwise it reports whether that network is
	 * available, which does not require it to be connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return null == networkInfo ? false : networkInfo.isAvailable();
	}

	/**
	 * True only when the active network is both CONNECTED and of Wi-Fi type; a connected mobile
	 * network gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();

		return (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED && activeNetwork
				.getType() == ConnectivityManager.TYPE_WIFI) ? true : false;
	}

	/**
	 * commit writes synchronously, so a getLocationTime right after sees the value;
	 * getLocationTime returns 0 after clearLocationTime or before any set.
	 */
	public static void setLocationTime(Context context, long time) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("location_time", time);
		editor.commit();
	}

	public static void clearLocationTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("location_time");
		editor.commit();
	}

	public static long getLocationTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long locationTime = sp.getLong("location_time", 0L);
		return locationTime;
	}

	public static void setDefaultCityAdded(Context context, boolean val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_default_city_added", val);
		editor.commit();
	}

	/**
	 * Reads as false until setDefaultCityAdded has stored a value.
	 */
	public static boolean isDefaultCityAdded(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("is_default_city_added", false);
	}

	/**
	 * Returns the version_name string resource followed by the package's versionName, or null when
	 * the context is null, the package manager is missing or the lookup throws.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					versionName = pi.versionName;
					String version = context.getString(R.string.version_name);
					versionName = version + versionName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	/**
	 * The first parser is asked for the name alone with an empty default, so the type argument
	 * only matters to the fallback. A null or empty first result falls through to the XML lookup,
	 * which can itself return null.
	 */
	public static String getConfigValue(Context context, String type, String name) {
		String result = "";
		ApeConfigParser _parser = new ApeConfigParser(context, "/etc/apps/ApeWeather/config.xml");
		result = _parser.getValue(name, "");
		Logger2.info("CommonUtils", "ApeConfigParser: result = " + result);
		if (result == null || result.isEmpty()) {
			result = getWeatherConfigValue(type, name);
		}
		return result;
	}
	/**
	 * Walks every start tag of the system weather_config.xml and returns the value attribute of
	 * the first tag whose type and name attributes both match; tag names are not checked. Returns
	 * null when the file cannot be opened, the name is null, no tag matches or parsing fails.
	 */
	public static String getWeatherConfigValue(String type, String name) {
		String result = null;
		File rootDirectory  = Environment.getRootDirectory();
		// 获取配置文件路径
		File config = new File(rootDirectory, "etc/weather_config.xml");
		// 根据配置文件路径生成文件输入流
		FileReader reader = null;
		try {
			reader = new FileReader(config);
		} catch (FileNotFoundException e) {
			Logger2.info("CommonUtils", "Can't open " + Environment.getRootDirectory() + "/etc/weather_config.xml");
			return result;
		}

		// A null type is matched against tags whose type attribute is "default".
		if (null == type) {
			type = "default";
		}
		String targetName = name;
		// The reader is already open at this point, so it must be closed on this early return.
		if (null == targetName) {
			closeQuietly(reader);
			return result;
		}
		try {
			// 获取parser引擎
			XmlPullParser parser = Xml.newPullParser();
			// 设置pull引擎输入流
			parser.setInput(reader);

			// 获取xml当前parser的事件类型
			int eventType = parser.getEventType();
			// 遍历整个xml文件直至结束
			while (XmlPullParser.END_DOCUMENT != eventType) {
				// 开始解析
				if (XmlPullParser.START_TAG == eventType) {
					String tagName = parser.getName();

					String tmpType = parser.getAttributeValue(null, "type");
					String tmpName = parser.getAttributeValue(null, "name");
					String tmpValue = parser.getAttributeValue(null, "value");
					Logger2.debug("CommonUtils", "eventType = " + eventType + "; tagName = " + tagName +
							"; type = " + tmpType + "; name = " + tmpName + "; value = " + tmpValue);
					// Returning here still runs the finally block, so the reader is closed on a
					// match as well.
					if (type.equals(tmpType) && targetName.equals(tmpName)) {
						result = tmpValue;
						return result;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Logger2.debug("CommonUtils", "XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger2.debug("CommonUtils", "IOException");
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return result;
	}

	/**
	 * Close errors are only printed, so they never replace the caller's result.
	 */
	private static void closeQuietly(FileReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Falls back to LOCATION_MODE_OFF when the secure setting is not set.
	 */
	public static int getLocationMode(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
	}

	/**
	 * @return true if location is enabled in any mode.
	 */
	public static boolean isLocationEnabled(Context context) {
		return (getLocationMode(context) != Settings.Secure.LOCATION_MODE_OFF);
	}

	/**
	 * An updateTime of 0 makes the first trigger time 0, which is already past, so the first
	 * update fires right away.
	 */
	public static void startAutoUpdate(Context context) {
		startAutoUpdateService(context, 0);
	}

	/**
	 * Cancels any earlier auto-update alarm before setting the new one. It then sets a repeating
	 * RTC alarm every 7200000 ms (two hours). RTC does not wake the device, so a trigger that
	 * falls during sleep is delivered when the device next wakes.
	 */
	public static void startAutoUpdateService(Context context, long updateTime) {
		Logger2.debug("CommonUtils", "startAutoUpdateService");
		PendingIntent pendingIntent = getAutoUpdateIntent(context);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);
		// Example: updateTime 600000 puts the first trigger ten minutes from now, while 0 keeps it
		// at time 0 so it fires immediately.
		long nextTime = (updateTime == 0) ? 0 : System.currentTimeMillis() + updateTime;
		try {
			alarm.setRepeating(AlarmManager.RTC, nextTime, 7200000L,
					pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this service intent and request
	 * code 0 and returns a new one.
	 */
	private static PendingIntent getAutoUpdateIntent(Context context) {
		Intent intent = new Intent(context, AutoUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * Follows the same pattern as the auto-update: the earlier alarm for the location service is
	 * cancelled, then a repeating RTC alarm fires now and every two hours.
	 */
	public static void startLocationService(Context context) {
		Logger2.debug("CommonUtils", "startLocationService");
		Intent intent = new Intent(context, LocationUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);
		try {
			alarm.setRepeating(AlarmManager.RTC, 0, 7200000L,
					pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the hot-city service daily (24 * 60 * 60 * 1000 = 86400000 ms), starting at once.
	 * RTC_WAKEUP wakes the device for each trigger. No cancel is called first; setRepeating
	 * replaces any alarm already set for a matching PendingIntent.
	 */
	public static void startHotCityService(Context context){
		Intent intent = new Intent(context, HotCityUpdateService.class);
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long updateTime = 24 * 60 * 60 * 1000;

		try {
			am.setRepeating(AlarmManager.RTC_WAKEUP, 0, updateTime, pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setNeedUpdate(Context context, boolean val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_update", val);
		editor.commit();
	}

	public static void setNeedLocation(Context context, boolean val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("need_location", val);
		editor.commit();
	}

	/**
	 * Same pattern as location_time: getUpdateTime returns 0 after clearUpdateTime or before any
	 * set.
	 */
	public static void setUpdateTime(Context context, long time) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("update_time", time);
		editor.commit();
	}

	public static void clearUpdateTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("update_time");
		editor.commit();
	}

	public static long getUpdateTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long updateTime = sp.getLong("update_time", 0L);
		return updateTime;
	}

	/**
	 * Passing false also stamps refresh_time with the current time, which starts the ten-minute
	 * window that isRefreshNeeded checks. Passing true leaves the old stamp in place.
	 */
	public static void setRefreshNeeded(Context context, boolean val) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		if (!val) {
			editor.putLong("refresh_time", System.currentTimeMillis());
		}
		editor.putBoolean("refresh_need", val);
		editor.commit();
	}

	public static void clearRefresh(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("refresh_time");
		editor.remove("refresh_need");
		editor.commit();
	}

	/**
	 * True when refresh_need is set, or when refresh_time is more than 600000 ms from now.
	 */
	public static boolean isRefreshNeeded(Context context) {
		boolean refresh = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		refresh = sp.getBoolean("refresh_need", false);
		long refresh_time = sp.getLong("refresh_time", 0);
		long current_time = System.currentTimeMillis();
		// Example: refresh_time 0, never stamped or just cleared, is always far in the past, so
		// the result is true. A stamp five minutes old with refresh_need false gives false.
		// Because of Math.abs, a stamp more than ten minutes in the future also counts as stale.
		if (Math.abs(current_time - refresh_time) > 10*60*1000L) {
			refresh = true;
		}
		return refresh;
	}

	/**
	 * Writes every field as a string under a cityinfo_ key in one commit. loadCityInfo and
	 * clearCityInfo use the same keys, so a key renamed here must be renamed in all three methods.
	 */
	public static void saveCityInfo(Context context, CityInfo cityInfo) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cityinfo_id", cityInfo.getCityId());
		editor.putString("cityinfo_mSourceType", cityInfo.getSourceType());
		editor.putString("cityinfo_name", cityInfo.getName());
		editor.putString("cityinfo_country", cityInfo.getCountry());
		editor.putString("cityinfo_countryID", cityInfo.getCountryId());
		editor.putString("cityinfo_countryCode", cityInfo.getCountryCode());
		editor.putString("cityinfo_admin1", cityInfo.getAdmin1());
		editor.putString("cityinfo_admin1ID", cityInfo.getAdmin1Id());
		editor.putString("cityinfo_admin2", cityInfo.getAdmin2());
		editor.putString("cityinfo_admin2ID", cityInfo.getAdmin2Id());
		editor.putString("cityinfo_admin3", cityInfo.getAdmin3());
		editor.putString("cityinfo_admin3ID", cityInfo.getAdmin3Id());
		editor.putString("cityinfo_latitude", cityInfo.getLatitude());
		editor.putString("cityinfo_longitude", cityInfo.getLongitude());
		editor.commit();
	}

	public static void clearCityInfo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("cityinfo_id");
		editor.remove("cityinfo_mSourceType");
		editor.remove("cityinfo_name");
		editor.remove("cityinfo_country");
		editor.remove("cityinfo_countryID");
		editor.remove("cityinfo_countryCode");
		editor.remove("cityinfo_admin1");
		editor.remove("cityinfo_admin1ID");
		editor.remove("cityinfo_admin2");
		editor.remove("cityinfo_admin2ID");
		editor.remove("cityinfo_admin3");
		editor.remove("cityinfo_admin3ID");
		editor.remove("cityinfo_latitude");
		editor.remove("cityinfo_longitude");
		editor.commit();
	}

	/**
	 * Always returns a new CityInfo; fields never saved, or removed by clearCityInfo, come back as
	 * empty strings rather than null.
	 */
	public static CityInfo loadCityInfo(Context context) {
		CityInfo cityInfo = new CityInfo();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		cityInfo.setCityId(sp.getString("cityinfo_id", ""));
		cityInfo.setSourceType(sp.getString("cityinfo_mSourceType", ""));
		cityInfo.setName(sp.getString("cityinfo_name", ""));
		cityInfo.setCountry(sp.getString("cityinfo_country", ""));
		cityInfo.setCountryId(sp.getString("cityinfo_countryID", ""));
		cityInfo.setCountryCode(sp.getString("cityinfo_countryCode", ""));
		cityInfo.setAdmin1(sp.getString("cityinfo_admin1", ""));
		cityInfo.setAdmin1Id(sp.getString("cityinfo_admin1ID", ""));
		cityInfo.setAdmin2(sp.getString("cityinfo_admin2", ""));
		cityInfo.setAdmin2Id(sp.getString("cityinfo_admin2ID", ""));
		cityInfo.setAdmin3(sp.getString("cityinfo_admin3", ""));
		cityInfo.setAdmin3Id(sp.getString("cityinfo_admin3ID", ""));
		cityInfo.setLatitude(sp.getString("cityinfo_latitude", ""));
		cityInfo.setLongitude(sp.getString("cityinfo_longitude", ""));
		return cityInfo;
	}

	// For specific region ids, replace the city with its admin area.
	public static void correctCityInfo(CityInfo cityInfo) {
		if ("23424759".equals(cityInfo.getCountryId())) {
			// The admin2 check runs first, so when both ids match, the admin2 id and name win.
			if ("23706470".equals(cityInfo.getAdmin2Id())) {
				cityInfo.setCityId(cityInfo.getAdmin2Id());
				cityInfo.setName(cityInfo.getAdmin2());
			} else if ("2344791".equals(cityInfo.getAdmin1Id())) {
				cityInfo.setCityId(cityInfo.getAdmin1Id());
				cityInfo.setName(cityInfo.getAdmin1());
			}
		}
	}

	/**
	 * Stores the value in the weather_used column of the settings provider. It reads the _ID of
	 * the first row, inserts a new row when there is none (id stays -1), and otherwise updates
	 * that row by _ID. The setting-changed broadcast is sent only when the insert returned a URI
	 * or the update changed at least one row.
	 */
	public static boolean setWeatherUsed(Context context, int value) {
		long begin = System.currentTimeMillis();
		boolean ret = false;
		Uri url = Uri.parse("content://com.bravimex.weather.settings.provider/settings");
		int id = -1;
		// set the dest column and the value
		ContentValues values = new ContentValues();
		values.put("weather_used", value);

		// find the id of the existing row.
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(url, null, null, null, null);
		if (null != cursor) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// getColumnIndex returns -1 when the provider has no _id column.
				int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
				id = cursor.getInt(index);
			}
			cursor.close();
		}

		if (-1 == id) {
			try {
				url = resolver.insert(url, values);
				if (null != url){
					ret = true;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			int n = resolver.update(url, values, MediaStore.MediaColumns._ID + "=" + id,
					null);
			if (n > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}

		//broadcast the setting change
		if(ret){
			Intent intent = new Intent();
			intent.setAction("android.ape.weather.setting.changed");
			context.sendBroadcast(intent);
		}
		
		Logger2.debug("CommonUtils", "[setWeatherUsed], dur:" + (System.currentTimeMillis() - begin));
		return true;
	}

	/**
	 * Reads weather_used from the first row of the settings provider.
	 */
	public static int getWeatherUsed(Context context) {
		long begin = System.currentTimeMillis();
		int value = -1;
		Uri url = Uri.parse("content://com.bravimex.weather.settings.provider/settings");
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(url, null, null, null, null);
		if (null != cursor) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("weather_used");
				value = cursor.getInt(index);
			}
			cursor.close();
		}

		// When the provider gives no cursor or no rows, or holds -1, the value becomes 0 and is
		// written back. The first read therefore creates the row and sends the change broadcast.
		if(value == -1){
			value = 0;
			setWeatherUsed(context, value);
		}

		Logger2.debug("CommonUtils", "[getWeatherUsed], value:" + value + ", dur:" + (System.currentTimeMillis() - begin));
		return value;
	}

	/**
	 * Calls UserManager.get(Context) and then getUserHandle() on the result through reflection.
	 * Any of the caught reflection failures is printed and yields 0.
	 */
	public static int getUserHandle(Context mContext){
		int handle = 0;
		try {
			Class<?> clazz = Class.forName("android.os.UserManager");
			Method method = clazz.getMethod("get", Context.class);
			Object invoke = method.invoke(clazz, mContext);

			Method method2 = clazz.getMethod("getUserHandle");
			Object invoke2 = method2.invoke(invoke);

			int userHandle = (Integer) invoke2;
			handle = userHandle;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return handle;
	}

	/**
	 * Handle 0 counts as the owner, so a failed lookup in getUserHandle also reports true.
	 */
	public static boolean isOwnerUser(Context mContext) {
		return (getUserHandle(mContext) == 0);
	}

	/**
	 * Looks for debug_theme in a fixed folder of external storage, trying .jpg, .png and .jpeg in
	 * that order; true if any of them is a regular file.
	 */
	public static boolean hasDebugTheme() {
		File theme;
		String dirfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApeWeather";
		theme = new File(dirfile, "debug_theme.jpg");
		if (null == theme || !theme.isFile()) {
			theme = new File(dirfile, "debug_theme.png");
		}
		if (null == theme || !theme.isFile()) {
			theme = new File(dirfile, "debug_theme.jpeg");
		}
		if (null == theme || !theme.isFile()) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same search order as hasDebugTheme and decodes the first file found. Returns null
	 * when none exists, and decodeFile also returns null for a file it cannot decode.
	 */
	public static Bitmap loadDebugTheme() {
		Bitmap bitmapTheme = null;
		File theme;
		String dirfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApeWeather";
		theme = new File(dirfile, "debug_theme.jpg");
		if (null == theme || !theme.isFile()) {
			theme = new File(dirfile, "debug_theme.png");
		}
		if (null == theme || !theme.isFile()) {
			theme = new File(dirfile, "debug_theme.jpeg");
		}
		if (null == theme || !theme.isFile()) {
			return null;
		}

		bitmapTheme = BitmapFactory.decodeFile(theme.getAbsolutePath());

		return bitmapTheme;
	}
	/**
	 * SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR first exists in API 26, hence the version check. The
	 * flag is OR-ed in or masked out, so every other system UI flag is kept; on older versions the
	 * method does nothing.
	 */
	public static void setLightStatusBar(Activity activity, boolean light){
		if(Build.VERSION.SDK_INT >= 26){
			Window window =activity.getWindow();
			View decor = window.getDecorView();
			if(decor != null){
				int visibility = decor.getSystemUiVisibility();
				if(light) {//设置导航栏浅色样式
					decor.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}else{//恢复导航栏深色样式
					decor.setSystemUiVisibility(visibility & ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
				}
			}
		}
	}
}
