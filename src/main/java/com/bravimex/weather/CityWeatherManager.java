/*
 * Keeps the app's saved cities and their latest weather in a local SQLite database and mirrors
 * them in memory: a city list, a map of WeatherInfo keyed by city id, and references to the
 * current and the located city. setContext must run first; it builds empty caches and fills them
 * from the city_view view and the weather tables. Writes run inside runInTransaction. They upsert
 * the weather, summary, forecast and hourly rows, reload the city list before the weather entry,
 * and after a successful result notify content URIs so observers requery. getCities, getCity,
 * getCurrentCity and getWeatherInfo read only the in-memory copies, never the database.
 */
package com.bravimex.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.provider.Columns;
import com.bravimex.weather.core.provider.Uris;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.model.WeatherInfo.AirQuality;
import com.bravimex.weather.core.model.WeatherInfo.Forecast;
import com.bravimex.weather.core.model.WeatherInfo.ForecastDetails;
import com.bravimex.weather.core.model.WeatherInfo.ForecastExtras;
import com.bravimex.weather.core.model.WeatherInfo.Hourly;
import com.bravimex.weather.core.model.WeatherInfo.Suggestion;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.d.db.DatabaseAccessor;
import com.bravimex.weather.d.db.DbOperation;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.provider.WeatherDbHelper;
import com.bravimex.weather.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * runQuery and runInTransaction, inherited from DatabaseAccessor, run each DbOperation below
 * against a SQLiteDatabase. getOpenHelper supplies the WeatherDbHelper they work with.
 */
public class CityWeatherManager extends DatabaseAccessor {
	private static final String TAG = CityWeatherManager.class.getName();

	/**
	 * Created once, on the first getInstance call. The second null check inside the class lock
	 * stops two threads that both saw null from building two instances.
	 */
	private static CityWeatherManager instance = null;
	/**
	 * Weather keyed by city id. reloadCities and addWeatherToCache fill it, and deleteCity removes
	 * entries from it. setContext replaces it with a new empty map on every call.
	 */
	private Map<String, WeatherInfo> weatherCache;
	/**
	 * Ordered as queryCities returns it: the located city first, then ascending sort_id.
	 * loadCityCache swaps in a new Vector, while reloadCities clears and refills the existing one
	 * in place. A list obtained earlier from getCities therefore keeps its old contents after
	 * loadCityCache, but not after reloadCities.
	 */
	private volatile List<QueryOptions> cities;
	/**
	 * The city whose current flag is set in city_view. It is null when no city is flagged or
	 * before the caches are loaded.
	 */
	private QueryOptions currentCity;
	/**
	 * The city carrying the located flag. getCity skips it, so any lookup that must reach it
	 * compares against this field directly.
	 */
	private QueryOptions locatedCity;

	private CityWeatherManager() {
	}

	public static CityWeatherManager getInstance() {
		if (instance == null) {
			synchronized (CityWeatherManager.class) {
				if (instance == null) {
					instance = new CityWeatherManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The collections must exist before loadCities runs, since reloadCities clears and fills them.
	 * Calling this again drops all cached weather and rereads everything from the database.
	 */
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		weatherCache = new ConcurrentHashMap<String, WeatherInfo>();
		cities = new Vector<QueryOptions>();
		loadCities();
	}

	@Override
	public SQLiteOpenHelper getOpenHelper(Context context) {
		return new WeatherDbHelper(context);
	}

	/**
	 * Locale.ENGLISH keeps digits and separators in log text the same whatever the device locale
	 * is.
	 */
	private String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}

	/**
	 * Returns true only when a non-located city row was deleted. An unknown id, or an id held only
	 * by the located city, gives false: getCity skips located entries, so city stays null and rows
	 * stays -1. A null result from runInTransaction also counts as false.
	 */
	public boolean deleteCity(final String cityId) {
		Boolean result = runInTransaction(new DbOperation<Boolean, String>(cityId) {
			@Override
			public Boolean executeWithArg(SQLiteDatabase db, String cityId) {
				QueryOptions city = getCity(cityId);
				int rows = -1;
				if (city != null) {
					if (city.isLocated()) {
						return false;
					}
					// Rows are deleted by the internal _id, not by city_id, so only
					// the single row this cache entry came from is removed.
					rows = db.delete("city", "_id=?",
							new String[] { String.valueOf(city.getRowId()) });
					Logger2.debug(TAG, "delete city from [city] table, count:" + rows + ", cityId:" + cityId);
					if (rows > 0) {
						// The list is reloaded inside the same transaction, so cities, currentCity
						// and locatedCity no longer contain the deleted row by the time observers
						// are told.
						loadCityCache(db);
						// The located city's weather stays cached; any other deleted city's entry
						// is dropped.
						if (locatedCity == null || !locatedCity.getCityId().equals(cityId)) {
							weatherCache.remove(cityId);
						}
					}
				}
				return rows > 0;
			}
		});
		// Observers are notified only after a deletion that reported success.
		if (result != null && result) {
			notifyDataChanged();
		}
		return result == null ? false : result;
	}

	public int getCityCount() {
		return cities.size();
	}

	/**
	 * Returns the live list object; the cities field explains what a held reference sees after a
	 * reload.
	 */
	public List<QueryOptions> getCities() {
		return cities;
	}

	public QueryOptions getLocatedCity() {
		return locatedCity;
	}

	public synchronized QueryOptions getCurrentCity() {
		return currentCity;
	}

	/**
	 * Linear scan by city id string that skips the located city. A city saved both as located and
	 * as a normal entry therefore resolves to the normal one. cityId must be non-null, or equals
	 * throws.
	 */
	public QueryOptions getCity(String cityId) {
		for (QueryOptions city : cities) {
			if (city.isLocated()) {
				continue;
			}
			if (cityId.equals(city.getCityId())) {
				return city;
			}
		}
		return null;
	}

	public synchronized WeatherInfo getWeatherInfo(String cityId) {
		return weatherCache.get(cityId);
	}

	/**
	 * Follows the same rule as getCity: true only for a non-located city with that id.
	 */
	public boolean hasCity(String cityId) {
		return getCity(cityId) == null ? false : true;
	}

	/**
	 * Adds a city and stores its weather in one transaction. Returns the weather's city id, or
	 * null when either argument is null, the city row is not added, or the weather write fails. A
	 * city flagged by isSelected replaces the located city; any other city is inserted as a new
	 * row. For a non-located id that getCity already finds, insertLocatedCity returns 0, so
	 * nothing is written and the result is null. Caches and observers are updated only when an id
	 * comes back.
	 */
	public synchronized String updateCityWeather(CityInfo cityInfo, WeatherInfo weatherInfo) {
		String id = (String) runInTransaction(new DbOperation(cityInfo, weatherInfo) {

			@Override
			public Object executeWithArgs(SQLiteDatabase db, Object[] args) {
				return process(db, args);
			}

			public String process(SQLiteDatabase db, Object[] args) {
				CityInfo cityInfo = (CityInfo) args[0];
				WeatherInfo weatherInfo = (WeatherInfo) args[1];
				Logger2.debug(TAG,
						"process city weather, cityInfo=%s, weatherInfo=%s",
						cityInfo == null ? "null" : format(
								"[cityId:%s, cityName:%s]", cityInfo.getCityId(),
								cityInfo.getName()),
						weatherInfo == null ? "null" : format(
								"[cityId:%s, cityName:%s]", weatherInfo.getSourceType(),
								weatherInfo.getCityName()));
				if (cityInfo == null || weatherInfo == null) {
					return null;
				}
				Logger2.debug(TAG, "process city weather, the city is located:%s",
						cityInfo.isSelected());
				// saveLocatedCity's boolean becomes 1 or 0 so both branches share the id > 0 test
				// below. saveLocatedCity also returns false when the new located id equals the
				// cached one, so that call returns null here.
				long id = cityInfo.isSelected() ? (saveLocatedCity(db, cityInfo) ? 1
						: 0) : insertLocatedCity(db, cityInfo);
				if (id <= 0) {
					Logger2.debug(TAG, "add city into DB failed! cityId:%s", cityInfo.getCityId());
					return null;
				}
				String cityId = saveWeatherInfo(db, weatherInfo);
				if (cityId == null) {
					Logger2.error(TAG, "update city weather into DB failed! cityId:%s",
							cityInfo.getCityId());
					return null;
				}
				Logger2.debug(TAG, "update city weather into DB success! cityId:%s", cityId);
				// The city list is reloaded before addWeatherToCache because that method finds the
				// city through getCity or locatedCity to copy its name and time zone. With the old
				// list, a newly added city would not be found and no cache entry would be made.
				loadCityCache(db);
				addWeatherToCache(db, cityId);
				return cityId;
			}
		});
		if (id != null) {
			notifyDataChanged();
		}
		return id;
	}

	/**
	 * Writes weather for a city that is already stored, without touching which cities exist. The
	 * city list is not reloaded; only the cache entry for the returned id is rebuilt. Returns null
	 * when weatherInfo is null.
	 */
	public String updateWeatherInfo(WeatherInfo weatherInfo) {
		String id = runInTransaction(new DbOperation<String, WeatherInfo>(weatherInfo) {

			@Override
			public String executeWithArg(SQLiteDatabase db, WeatherInfo weatherInfo) {
				Logger2.debug(TAG, "[updateWeatherInfo]");
				String cityId = saveWeatherInfo(db, weatherInfo);
				if (cityId != null) {
					addWeatherToCache(db, cityId);
				}
				return cityId;
			}
		});
		if (id != null) {
			notifyDataChanged();
		}
		return id;
	}

	/**
	 * Upserts one city's weather across four tables keyed by city_id, whose value comes from
	 * getSourceType. weather_new and summary are updated in place, or inserted when no row
	 * matched. forecast and hourly rows are deleted and written again from the lists. Returns that
	 * key, or null only when weatherInfo is null; individual insert failures are logged but do not
	 * change the result. getCondition, getAtmosphere, getAstronomy, getLink, getAirQuality and
	 * getSuggestion must all return non-null objects.
	 */
	private String saveWeatherInfo(SQLiteDatabase db, WeatherInfo weatherInfo) {
		if (weatherInfo == null) {
			Logger2.debug(TAG, "the weatherInfo is null");
			return null;
		}
		String cityId = weatherInfo.getSourceType();
		Logger2.debug(TAG, "update weather information into database, cityId:%s", cityId);

		ContentValues contentValues = new ContentValues();
		contentValues.put("city_id", cityId);
		contentValues.put("update_millis", weatherInfo.getCondition().lDate);
		contentValues.put("forecast_date", weatherInfo.getCondition().sDate);
		contentValues.put("condition", weatherInfo.getCondition().type);
		contentValues.put("temperature", weatherInfo.getCondition().temp);
		contentValues.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
		contentValues.put("wind_direction", weatherInfo.getAtmosphere().windDirection);
		contentValues.put("sunrise", weatherInfo.getAstronomy().sunrise);
		contentValues.put("sunset", weatherInfo.getAstronomy().sunset);
		contentValues.put("humidity", weatherInfo.getAtmosphere().humidity);
		contentValues.put("pressure", weatherInfo.getAtmosphere().pressure);
		contentValues.put("visibility", weatherInfo.getAtmosphere().visibility);
		contentValues.put("pcpn", weatherInfo.getAtmosphere().pcpn);
		contentValues.put("fl", weatherInfo.getAtmosphere().feelsLike);
		contentValues.put("acc_code", weatherInfo.getCondition().accCode);
		contentValues.put("phrase", weatherInfo.getCondition().phrase);
		contentValues.put("logo", weatherInfo.getCondition().logo);
		contentValues.put("logo_text", weatherInfo.getCondition().logoText);
		contentValues.put("logo_image", weatherInfo.getCondition().logoImage);
		contentValues.put("alert_text", weatherInfo.getCondition().alertText);
		contentValues.put("condition_link", weatherInfo.getLink().condition);
		contentValues.put("hourly_link", weatherInfo.getLink().hourly);
		contentValues.put("suggestion_link", weatherInfo.getLink().suggestion);
		contentValues.put("realfeel_value", weatherInfo.getCondition().realfeelValue);
		contentValues.put("uvindex", weatherInfo.getCondition().uvIndex);
		contentValues.put("uvindex_text", weatherInfo.getCondition().uvIndexText);
		contentValues.put("pressurelocalized_text",
				weatherInfo.getCondition().pressureLocalizedText);
		contentValues.put("pressure_code", weatherInfo.getCondition().pressureCode);
		contentValues.put("dewpoint_value", weatherInfo.getCondition().dewpointValue);
		contentValues.put("windgust_value", weatherInfo.getCondition().windgustValue);
		contentValues.put("windgust_unit", weatherInfo.getCondition().windgustUnit);
		contentValues.put("cloud_cover", weatherInfo.getCondition().cloudCover);
		contentValues.put("ceiling_value", weatherInfo.getCondition().ceilingValue);
		contentValues.put("ceiling_unit", weatherInfo.getCondition().ceilingUnit);
		contentValues.put("past24_value", weatherInfo.getCondition().past24Value);
		// the forecast tip text (solarRadiation) is the headline; it is read back into both
		contentValues.put("headline_text", weatherInfo.getCondition().solarRadiation);

		// Update first and insert only when zero rows matched, so each city keeps a single
		// weather_new row across refreshes.
		int rows = db.update("weather_new", contentValues, "city_id=?",
				new String[] { cityId });
		Logger2.debug(TAG,
				"update WeatherNew information by city_id, row:%d, city_id:%s", rows, cityId);
		if (rows == 0) {
			// A newly inserted weather row id is written to weather_id of every city row with this
			// city_id. On the update path no link is written, and the existing one stays.
			long id = db.insert("weather_new", null, contentValues);
			if (id > 0) {
				ContentValues values = new ContentValues();
				values.put("weather_id", id);
				db.update("city", values, "city_id=?",
						new String[] { cityId });
			}
			Logger2.debug(TAG,
					"insert WeatherNew information into [weather_new] table, id:%d, city_id:%s",
					id, cityId);
		}

		// One summary row per city holds both the air quality and the suggestion fields, written
		// with the same update-then-insert pattern.
		contentValues = new ContentValues();
		contentValues.put("city_id", cityId);
		contentValues.put("aqi_exist", weatherInfo.getAirQuality().exists);
		contentValues.put("pm25", weatherInfo.getAirQuality().pm25);
		contentValues.put("pm10", weatherInfo.getAirQuality().pm10);
		contentValues.put("SO2", weatherInfo.getAirQuality().so2);
		contentValues.put("NO2", weatherInfo.getAirQuality().no2);
		contentValues.put("CO", weatherInfo.getAirQuality().co);
		contentValues.put("O3", weatherInfo.getAirQuality().o3);
		contentValues.put("qlty", weatherInfo.getAirQuality().quality);
		contentValues.put("suggestion_exist", weatherInfo.getSuggestion().exists);
		contentValues.put("comf_brf", weatherInfo.getSuggestion().comfortBrief);
		contentValues.put("comf_txt", weatherInfo.getSuggestion().comfortText);
		contentValues.put("drsg_brf", weatherInfo.getSuggestion().dressingBrief);
		contentValues.put("drsg_txt", weatherInfo.getSuggestion().dressingText);
		contentValues.put("uv_brf", weatherInfo.getSuggestion().uvBrief);
		contentValues.put("uv_txt", weatherInfo.getSuggestion().uvText);
		contentValues.put("cw_brf", weatherInfo.getSuggestion().carWashBrief);
		contentValues.put("cw_txt", weatherInfo.getSuggestion().carWashText);
		contentValues.put("trav_brf", weatherInfo.getSuggestion().travelBrief);
		contentValues.put("trav_txt", weatherInfo.getSuggestion().travelText);
		contentValues.put("flu_brf", weatherInfo.getSuggestion().fluBrief);
		contentValues.put("flu_txt", weatherInfo.getSuggestion().fluText);
		contentValues.put("sport_brf", weatherInfo.getSuggestion().sportBrief);
		contentValues.put("sport_txt", weatherInfo.getSuggestion().sportText);

		rows = db.update("summary", contentValues, "city_id=?", new String[] { cityId });
		Logger2.debug(TAG, "update summary information by city id, row:%d, city_id:%s", rows,
				cityId);
		if (rows == 0) {
			long id = db.insert("summary", null, contentValues);
			if (id > 0) {
				Logger2.debug(TAG,
						"insert summary information by city id, id:%d, city_id:%s",
						id, cityId);
			} else {
				Logger2.debug(TAG,
						"insert summary information by city id, FAILED, city_id:%s",
						cityId);
			}
		}

		// All old forecast rows are deleted first, so the table ends up holding exactly the rows
		// written below. This also runs when the new list is null or empty, which leaves the city
		// with no forecasts.
		rows = db.delete("forecast", "city_id=?", new String[] { cityId });
		Logger2.debug(TAG, "first delete forecast from table where city_id=%s, row:%d",
				cityId, rows);
		List<Forecast> forecasts = weatherInfo.getForecasts();
		if (forecasts != null && forecasts.size() > 0) {
			List<Long> forecastIds = new ArrayList<Long>();
			for (int i = 0; i < forecasts.size(); i++) {
				Forecast forecast = forecasts.get(i);
				contentValues = new ContentValues();
				contentValues.put("city_id", cityId);
				contentValues.put("date", forecast.date);
				contentValues.put("low", forecast.low);
				contentValues.put("high", forecast.high);
				contentValues.put("condition", forecast.type);
				contentValues.put("code_n", forecast.codeDay);
				contentValues.put("acc_code", forecast.accCode);
				contentValues.put("code_phrase", forecast.codePhrase);
				contentValues.put("short_phrase", forecast.shortPhrase);
				contentValues.put("long_phrase", forecast.longPhrase);
				contentValues.put("link", forecast.link);
				// queryWeatherInfo fills the same Forecast fields back from cursor positions of
				// this table. Changing which field goes into which column here needs the matching
				// change there.
				contentValues.put("sun_rise", forecast.pop);
				contentValues.put("sun_set", forecast.moonrise);
				contentValues.put("realfeel_minvalue", forecast.moonset);
				contentValues.put("realfeel_maxvalue", forecast.moonPhase);
				if (forecast.details != null) {
					contentValues.put("d_rainpr", forecast.details.sunrise);
					contentValues.put("d_snowpr", forecast.details.sunset);
					contentValues.put("d_windspdval", forecast.details.moonrise);
					contentValues.put("d_winddirdeg", forecast.details.moonset);
					contentValues.put("d_winddirloc", forecast.details.moonPhase);
					contentValues.put("d_windgustspdval", forecast.details.windSpeedMax);
					contentValues.put("d_windgustdirdeg", forecast.details.windSpeedMin);
					contentValues.put("d_windgustdirloc", forecast.details.humidityMax);
					contentValues.put("d_rainvalue", forecast.details.humidityMin);
					contentValues.put("d_snowvalue", forecast.details.precipChance);
					contentValues.put("d_hoursofrain", forecast.details.cloudTotal);
					contentValues.put("d_hoursofsnow", forecast.details.visibilityMax);
					contentValues.put("d_cloudcover", forecast.details.visibilityMin);
				}
				if (forecast.extras != null) {
					contentValues.put("n_rainpr", forecast.extras.pressureMax);
					contentValues.put("n_snowpr", forecast.extras.pressureMin);
					contentValues.put("n_windspdval", forecast.extras.dewMax);
					contentValues.put("n_winddirdeg", forecast.extras.dewMin);
					contentValues.put("n_winddirloc", forecast.extras.tempFeel);
					contentValues.put("n_windgustspdval", forecast.extras.tempFeelMin);
					contentValues.put("n_windgustdirdeg", forecast.extras.uvMax);
					contentValues.put("n_windgustdirloc", forecast.extras.uvMin);
					contentValues.put("n_rainvalue", forecast.extras.aqiMax);
					contentValues.put("n_snowvalue", forecast.extras.aqiMin);
					contentValues.put("n_hoursofrain", forecast.extras.pollenMax);
					contentValues.put("n_hoursofsnow", forecast.extras.pollenMin);
					contentValues.put("n_cloudcover", forecast.extras.ozoneMax);
					contentValues.put("n_iconphrase", forecast.extras.ozoneMin);
					contentValues.put("n_shortphrase", forecast.extras.sunHoursMax);
					contentValues.put("n_longphrase", forecast.extras.sunHoursMin);
				}
				long id = db.insert("forecast", null, contentValues);
				if (id > 0) {
					Logger2.debug(TAG,
							"insert forecast information into [forecast] table, id:%d, city_id:%s",
							id, cityId);
					forecastIds.add(id);
				} else {
					Logger2.debug(TAG,
							"insert forecast information into [forecast] table, FAILED, city_id:%s",
							cityId);
				}
			}
			// Only the first ten inserted ids are linked, into forecast0 to forecast9, in
			// insertion order, and a failed insert is skipped so later ids move up a slot. With 7
			// successful inserts, forecast0 to forecast6 get ids while forecast7 to forecast9 are
			// left out of the update and keep their previous contents. With 12, the last two rows
			// exist but are not linked.
			ContentValues values = new ContentValues();
			int size = forecastIds.size();
			if (size > 0) {
				values.put("forecast0", forecastIds.get(0));
			}
			if (size > 1) {
				values.put("forecast1", forecastIds.get(1));
			}
			if (size > 2) {
				values.put("forecast2", forecastIds.get(2));
			}
			if (size > 3) {
				values.put("forecast3", forecastIds.get(3));
			}
			if (size > 4) {
				values.put("forecast4", forecastIds.get(4));
			}
			if (size > 5) {
				values.put("forecast5", forecastIds.get(5));
			}
			if (size > 6) {
				values.put("forecast6", forecastIds.get(6));
			}
			if (size > 7) {
				values.put("forecast7", forecastIds.get(7));
			}
			if (size > 8) {
				values.put("forecast8", forecastIds.get(8));
			}
			if (size > 9) {
				values.put("forecast9", forecastIds.get(9));
			}
			rows = db
					.update("city", values, "city_id=?",
							new String[] { cityId });
			Logger2.debug(TAG,
					"update city forecast information into [city] table, row:%d, city_id:%s",
					rows, cityId);
		}
		// Hourly rows are replaced the same way as forecasts, but no ids are linked into the city
		// table.
		rows = db.delete("hourly", "city_id=?", new String[] { cityId });
		Logger2.debug(TAG, "first delete hourly from table where city_id=%s, row:%d", cityId,
				rows);
		List<Hourly> hourlies = weatherInfo.getHourlies();
		if (hourlies != null && hourlies.size() > 0) {
			for (int i = 0; i < hourlies.size(); i++) {
				Hourly hourly = hourlies.get(i);
				contentValues = new ContentValues();
				contentValues.put("city_id", cityId);
				contentValues.put("date", hourly.date);
				contentValues.put("tmp", hourly.temperature);
				contentValues.put("pop", hourly.pop);
				contentValues.put("hum", hourly.humidity);
				contentValues.put("pres", hourly.pressure);
				contentValues.put("wind_spd", hourly.windSpeed);
				contentValues.put("wind_sc", hourly.windScale);
				contentValues.put("wind_deg", hourly.windDegree);
				contentValues.put("wind_dir", hourly.windDirection);
				// queryWeatherInfo reads these columns back into the same Hourly fields, so keep
				// the two lists in step.
				contentValues.put("condition", hourly.code);
				contentValues.put("acc_code", hourly.visibility);
				contentValues.put("phrase", hourly.uvIndex);
				contentValues.put("realfeel_value", hourly.cloudCover);
				contentValues.put("visibility_value", hourly.dewPoint);
				contentValues.put("uvindex", hourly.feelsLike);
				contentValues.put("uvindex_text", hourly.apparentTemp);
				contentValues.put("rain_probability", hourly.windGust);
				contentValues.put("snow_probability", hourly.snowfall);
				contentValues.put("rain_value", hourly.rainfall);
				contentValues.put("snow_value", hourly.precipAmount);
				contentValues.put("dewpoint_value", hourly.sunAngle);
				contentValues.put("windgustspeed_value", hourly.moonPhase);
				contentValues.put("windgustdirection_degrees", hourly.ozone);
				contentValues.put("windgustdirection_localized", hourly.aqi);
				contentValues.put("ceiling_value", hourly.notes);
				contentValues.put("cloud_cover", hourly.label);
				long id = db.insert("hourly", null, contentValues);
				if (id > 0) {
					Logger2.debug(TAG,
							"insert hourly information into [hourly] table, id:%d, city_id:%s",
							id, cityId);
				} else {
					Logger2.debug(TAG,
							"insert hourly information into [hourly] table, FAILED, city_id:%s",
							cityId);
				}
			}
		}
		return cityId;
	}

	/**
	 * The int is the city's row _id, not its city_id string. city_flags is updated with no where
	 * clause, so every row in it gets current_city; a row is inserted only when the table is
	 * empty.
	 */
	public boolean setCurrentCity(final int cityId) {
		Boolean result = runInTransaction(new DbOperation<Boolean, Integer>(cityId) {
			@Override
			public Boolean executeWithArg(SQLiteDatabase db, Integer id) {
				int cityId = id.intValue();
				ContentValues contentValues = new ContentValues();
				contentValues.put("current_city", cityId);
				int rows = db.update("city_flags", contentValues, null, null);
				Logger2.debug(TAG,
						"update current city into [flags] table, city id:%d, row:%d",
						cityId, rows);
				if (rows == 0) {
					long newId = db.insert("city_flags", null, contentValues);
					Logger2.debug(TAG,
							"insert current city into [flags] table, city id:%d, id:%d",
							cityId, newId);
					// insert returns -1 on failure, so any non-negative row id counts as one
					// written row.
					rows = newId >= 0 ? 1 : 0;
				} else {
					Logger2.debug(
							TAG,
							"update current city into [flags] table success!, city id:%d",
							cityId);
				}
				// The in-memory current city follows the row just written.
				if (rows > 0) {
					// cityId here is the row _id, matching refreshCurrentCity's
					// comparison.
					refreshCurrentCity(cityId);
				}
				return rows > 0;
			}
		});
		// Only the flags URI and the current-weather URI are notified here, not the full set that
		// notifyDataChanged sends.
		if (result != null && result) {
			Context context = getContext();
			if (context != null) {
				context.getContentResolver().notifyChange(Uris.CityFlagsUri.CONTENT_URI, null);
				context.getContentResolver().notifyChange(
						WeatherProvider.currentWeatherUri, null);
			}

		}
		return result == null ? false : result;
	}

	/**
	 * Pushes the city's name to the widget provider URI and, when its weather is cached, the
	 * converted temperature and mapped condition, then broadcasts them. A null city does nothing.
	 * A non-null city needs getContext to return a context. The widget data is updated with no
	 * selection and inserted only when the update reports zero rows.
	 */
	public void saveCurrentCity(QueryOptions city) {
		Context context = getContext();
		if (city != null) {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			// getName holds the city name read in queryCities.
			values.put("city", city.getName());
			WeatherInfo weatherInfo = getWeatherInfo(city.getCityId());
			if (weatherInfo != null) {
				values.put(
						"tempC",
						SettingsUtils.convertTemperature(weatherInfo.getCondition().temp,
								context));
				values.put("condition",
						mapConditionName(weatherInfo.getCondition().accCode));
			}
			values.put("isCurrentCity", 1);
			if (cr.update(Uris.WidgetUri.CONTENT_URI, values, null, null) == 0) {
				cr.insert(Uris.WidgetUri.CONTENT_URI, values);
			}
			// let other apps know the current weather
			broadcastWeather(weatherInfo, context);
		}
	}

	/**
	 * The broadcast goes out even when weatherInfo is null, and then carries only the action.
	 * tempc is left out when the conversion or Integer.valueOf throws. For a non-null weatherInfo,
	 * condition is always added and may be the empty string.
	 */
	private void broadcastWeather(WeatherInfo weatherInfo, Context context) {

		Intent intent = new Intent();

		intent.setAction("com.bravimex.weather.UPDATE_APP");

		if (weatherInfo != null) {
			try {
				intent.putExtra(
						"tempc",
						Integer.valueOf(SettingsUtils.convertTemperature(
								weatherInfo.getCondition().temp, context)));
			} catch (Exception e) {

				Logger2.error(TAG, "temp convert to Interger failed,e:%s", e.toString());

			}
			intent.putExtra("condition",
					mapConditionName(weatherInfo.getCondition().accCode));

		}
		context.sendBroadcast(intent);
	}

	/**
	 * Turns a numeric code string into one of a few condition words. Null, non-numeric text and
	 * any code not listed all give the empty string. For example, "18" parses to 18 and returns
	 * rain, while "abc" fails to parse, stays 0 and returns "".
	 */
	private String mapConditionName(String code) {
		int codeI = 0;
		try {
			if (code != null) {
				codeI = Integer.valueOf(code);
			}
		} catch (Exception e) {
		}
		switch (codeI) {
		case 1:
		case 2:
		case 3:
		case 5:
			return "sunny";
		case 4:
		case 6:
		case 7:
		case 8:
		case 32:
		case 35:
		case 36:
		case 38:
			return "cloud";
		case 11:
			return "fog";
		case 12:
		case 13:
		case 14:
		case 39:
		case 40:
			return "showers";
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			return "thunder";
		case 18:
		case 26:
			return "rain";
		case 19:
		case 20:
		case 21:
		case 43:
			return "ice";
		case 22:
		case 23:
		case 24:
		case 25:
		case 29:
		case 44:
			return "snow";
		case 33:
		case 34:
		case 37:
			return "clear";
		default:
			break;
		}
		return "";
	}

	/**
	 * Replaces the located city: it deletes the old located row by its _id, inserts the new one
	 * and records the new row id as located_city in city_flags. Returns false without writing when
	 * cityInfo is null, is not flagged by isSelected, or has the same city id as the cached
	 * locatedCity.
	 */
	private boolean saveLocatedCity(SQLiteDatabase db, CityInfo cityInfo) {
		if (cityInfo == null) {
			Logger2.debug(TAG, "update located city, cityInfo is null!");
			return false;
		}
		if (!cityInfo.isSelected()) {
			Logger2.debug(TAG, "update located city, not located city!");
			return false;
		}
		String cityId = cityInfo.getCityId();
		if (locatedCity != null && locatedCity.getCityId().equals(cityId)) {
			Logger2.debug(TAG, "update located city, the located city not change!");
			return false;
		}

		if (locatedCity != null) {
			int rows = db.delete("city", "_id=?",
					new String[] { String.valueOf(locatedCity.getRowId()) });
			Logger2.debug(TAG, "delete located city from [city] table, count:%d, city id:%s",
					rows, cityId);
		} else {
			Logger2.debug(TAG, "located city not exist!");
		}
		// The flag is written the way setCurrentCity writes current_city: update every flags row,
		// and insert only when none exist.
		long id = insertLocatedCity(db, cityInfo);
		if (id > 0) {
			ContentValues values = new ContentValues();
			values.put("located_city", id);

			int rows = db.update("city_flags", values, null, null);
			Logger2.debug(TAG,
					"update located city into [flags] table, city id:%s, row:%d", cityId,
					rows);
			if (rows == 0) {
				// id now holds the flags row id, so on this path the return value reflects the
				// flags insert rather than the city insert.
				id = db.insert("city_flags", null, values);
				Logger2.debug(TAG,
						"insert located city into [flags] table, city id:%s, id:%d",
						cityId, id);
			}
		} else {
			Logger2.debug(TAG, "added city FAILED!");
		}

		return id > 0;
	}

	/**
	 * Inserts a city row and returns its _id, whether or not the city is located. Returns 0 when
	 * cityInfo is not flagged by isSelected and getCity already finds its id, and -1 when the
	 * insert fails.
	 */
	private long insertLocatedCity(SQLiteDatabase db, CityInfo cityInfo) {
		String cityId = cityInfo.getCityId();
		if (!cityInfo.isSelected() && hasCity(cityId)) {
			Logger2.debug(TAG, "the city is not located and exists, cityId:%s", cityId);
			return 0;
		}
		ContentValues values = new ContentValues();
		// If a row with this city_id already exists, its weather_id and forecast0 to forecast9 are
		// copied, so the new row points at the same weather rows instead of starting empty. Cursor
		// indexes 4 to 14 depend on the order of Columns.WidgetColumns.COLUMNS.
		Cursor c = db.query("city", Columns.WidgetColumns.COLUMNS,
				"city_id=?", new String[] { cityId }, null, null, null,
				null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();

				values.put("weather_id", c.getString(4));
				values.put("forecast0", c.getString(5));
				values.put("forecast1", c.getString(6));
				values.put("forecast2", c.getString(7));
				values.put("forecast3", c.getString(8));
				values.put("forecast4", c.getString(9));
				values.put("forecast5", c.getString(10));
				values.put("forecast6", c.getString(11));
				values.put("forecast7", c.getString(12));
				values.put("forecast8", c.getString(13));
				values.put("forecast9", c.getString(14));
			}
			c.close();
		}
		values.put("city_id", cityId);
		values.put("name", cityInfo.getName());
		values.put("timeZone", cityInfo.getTimezone());
		long id = db.insert("city", null, values);
		if (id > 0) {
			Logger2.debug(
					TAG,
					"insert located city into [city] table, id:%d, cityId:%s, cityName:%s",
					id, cityId, cityInfo.getName());
		} else {
			Logger2.error(
					TAG,
					"insert located city into [city] table, FAILED, cityId:%s, cityName:%s",
					cityId, cityInfo.getName());
		}
		// sort_id is set to the new row's own _id, so under the ascending sort the newest city
		// comes after older ones with the same located flag. For example, a row inserted with _id
		// 12 gets sort_id 12.
		if (id > 0) {
			values.clear();
			values.put("sort_id", id);
			int rows = db.update("city", values, "_id=?",
					new String[] { String.valueOf(id) });
			Logger2.debug(
					TAG,
					"update sort id into [city] table, count:%d, cityId:%s, cityName:%s",
					rows, cityId, cityInfo.getName());
		} else {
			Logger2.debug(
					TAG,
					"update sort id into [city] table, FAILED, cityId:%s, cityName:%s",
					cityId, cityInfo.getName());
		}
		return id;
	}

	/**
	 * Runs reloadCities through runQuery; setContext calls it after creating the empty
	 * collections.
	 */
	private void loadCities() {
		runQuery(new DbOperation<Object, Object>() {
			@Override
			public Object executeWithArg(SQLiteDatabase db, Object object) {
				reloadCities(db);
				return null;
			}
		});
	}

	/**
	 * Rebuilds everything from scratch. It clears the weather map, the cities list and both city
	 * references, then adds each city together with its stored weather. Unlike loadCityCache, it
	 * also reloads weather and edits the existing list in place. A city with no weather_new row
	 * gets no map entry. When several rows carry the same flag, the last one read wins.
	 */
	private void reloadCities(SQLiteDatabase db) {
		weatherCache.clear();
		cities.clear();
		currentCity = null;
		locatedCity = null;
		List<QueryOptions> tempCities = queryCities(db);
		if (tempCities != null && tempCities.size() > 0) {
			for (QueryOptions city : tempCities) {
				if (city.isCurrent()) {
					currentCity = city;
				}
				if (city.isLocated()) {
					locatedCity = city;
				}
				cities.add(city);
				String cityId = city.getCityId();
				WeatherInfo weatherInfo = queryWeatherInfo(db, cityId);
				if (weatherInfo != null) {
					// queryWeatherInfo does not set the location, so the city's name and time zone
					// are copied in here. getTodayAndTomorrowForecast depends on that time zone.
					weatherInfo.getLocation().cityName = city.getName();
					weatherInfo.getLocation().timeZone = city.getTimezone();
					weatherCache.put(cityId, weatherInfo);
				}
			}
		}
	}

	/**
	 * cityId is compared with the row _id, not the city_id string.
	 */
	private void refreshCurrentCity(int cityId) {
		Logger2.debug(TAG, "refreshCurrentCache");
		for (QueryOptions city : cities) {
			// Every other city is cleared. If no row id matches, all flags end up false while
			// currentCity keeps its old value.
			if (city.getRowId() == cityId) {
				city.setCurrent(true);
				currentCity = city;
			} else {
				city.setCurrent(false);
			}
		}
	}

	/**
	 * Rereads only the city list and the current and located cities; cached weather is left as it
	 * is.
	 */
	public void refreshCache() {
		runQuery(new DbOperation<Object, Object>() {
			@Override
			public Object executeWithArg(SQLiteDatabase db, Object object) {
				loadCityCache(db);
				return null;
			}
		});
	}

	/**
	 * The database read happens outside the class lock. Only the reset of currentCity and
	 * locatedCity, the scan and the swap to a new Vector happen under it. The rows arrive located
	 * first, so locatedCity normally comes from the first row, but for either flag the last
	 * matching row wins.
	 */
	private void loadCityCache(SQLiteDatabase db) {
		Logger2.debug(TAG, "refresh city cache");
		List<QueryOptions> tempCities = queryCities(db);
		synchronized (CityWeatherManager.class) {
			List<QueryOptions> newCities = new Vector<QueryOptions>();
			currentCity = null;
			locatedCity = null;
			if (tempCities != null && tempCities.size() > 0) {
				for (QueryOptions city : tempCities) {
					if (city.isLocated()) {
						locatedCity = city;
					}
					if (city.isCurrent()) {
						currentCity = city;
					}
					newCities.add(city);
					Logger2.debug(TAG, "_id:%d, cityId:%s, cityName:%s", city.getRowId(),
							city.getCityId(), city.getName());
				}
				Logger2.debug(TAG, "locatedCity:%s",
						locatedCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]",
								locatedCity.getCityId(), locatedCity.getName()));
				Logger2.debug(TAG, "currentCity:%s",
						currentCity == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]",
								currentCity.getCityId(), currentCity.getName()));
			}
			cities = newCities;
		}
	}

	/**
	 * The old entry is removed first, so when the weather row or the city cannot be found the map
	 * ends with no entry for this id rather than stale data. The lookup falls back to locatedCity
	 * because getCity skips the located city.
	 */
	private synchronized void addWeatherToCache(SQLiteDatabase db, String cityId) {
		Logger2.debug(TAG, "addWeatherMap");
		weatherCache.remove(cityId);
		WeatherInfo weatherInfo = queryWeatherInfo(db, cityId);
		QueryOptions city = getCity(cityId);
		if (city == null && locatedCity != null && locatedCity.getCityId().equals(cityId)) {
			city = locatedCity;
		}
		if (weatherInfo != null && city != null) {
			weatherInfo.getLocation().cityName = city.getName();
			weatherInfo.getLocation().timeZone = city.getTimezone();
			weatherCache.put(cityId, weatherInfo);
		}
	}

	/**
	 * Reads city_view with the located city first, then by ascending sort_id. Any exception is
	 * printed and the rows read so far are returned, so an error gives a partial or empty list,
	 * never null.
	 */
	private List<QueryOptions> queryCities(SQLiteDatabase db) {
		List<QueryOptions> cities = new ArrayList<QueryOptions>();
		Cursor c = null;
		StringBuilder orderBy = new StringBuilder();
		orderBy.append("located_city").append(" DESC, ");
		orderBy.append("sort_id").append(" ASC ");
		try {
			c = db.query("city_view", Columns.CityColumns.COLUMNS, null,
					null, null, null, orderBy.toString());
			if (c != null) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						QueryOptions city = new QueryOptions();
						// Indexes follow Columns.CityColumns.COLUMNS: 0 is _id, 1 is city_id, 2 is
						// sort_id, 3 is name, 4 is timeZone, 5 is the current flag and
						// 6 is the located flag.
						int rowId = c.getInt(0);
						int sortId = c.getInt(2);
						String cityId = c.getString(1);
						String cityName = c.getString(3);
						String timeZone = c.getString(4);
						int isCurrent = c.getInt(5);
						int isLocated = c.getInt(6);
						city.setRowId(rowId);
						city.setSortId(sortId);
						city.setCityId(cityId);
						city.setName(cityName);
						city.setTimezone(timeZone);
						city.setCurrent(isCurrent > 0);
						city.setLocated(isLocated > 0);
						cities.add(city);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cities;
	}

	/**
	 * Builds a WeatherInfo from the weather_new row for cityId, then adds forecasts, the summary
	 * row and hourlies. Returns null when cityId is null or empty, when no weather_new row exists,
	 * or when that first read throws. Each later table is read in its own try block, so a failure
	 * there stops only that part while the rest is still returned.
	 */
	private WeatherInfo queryWeatherInfo(SQLiteDatabase db, String cityId) {
		Cursor c = null;
		WeatherInfo weatherInfo = null;
		if (!TextUtils.isEmpty(cityId)) {
			try {
				c = db.query("weather_new", Columns.WeatherColumns.COLUMNS,
						"city_id=?", new String[] { cityId }, null,
						null, null, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						weatherInfo = new WeatherInfo();
						String sourceType = c.getString(1);
						String updateTime = c.getString(2);
						String time = c.getString(3);
						String condtion = c.getString(4);
						int temperature = c.getInt(5);
						String wind = c.getString(7);
						String sunrise = c.getString(10);
						String sunset = c.getString(11);
						String humidity = c.getString(6);
						int windDirection = c.getInt(8);
						String pressure = c.getString(9);
						String visibility = c.getString(12);
						String pcpn = c.getString(13);
						String feelsLike = c.getString(14);

						String accCode = c.getString(15);
						String phrase = c.getString(16);
						String logo = c.getString(17);
						String logoText = c.getString(18);
						String logoImage = c.getString(19);
						String alertText = c.getString(20);
						String conditionLink = c.getString(21);
						String hourlyLink = c.getString(22);
						String suggestionLink = c.getString(23);
						
						String realfeelValue = c.getString(24);
						String uvindex = c.getString(25);
						String uvindexText = c.getString(26);
						String pressureLocalText = c.getString(27);
						String pressureCode = c.getString(28);
						String dewpointValue = c.getString(29);
						String windgustValue = c.getString(30);
						String windgustUnit = c.getString(31);
						String cloudCover= c.getString(32);
						String ceillingValue = c.getString(33);
						String ceillingUnit = c.getString(34);
						String past24Value = c.getString(35);
						String headlineText = c.getString(36);
						
						// older rows have no acc code; derive it from the condition code
						if ((TextUtils.isEmpty(accCode)) && (!TextUtils.isEmpty(condtion))) {
							int iconImage = 0;
							try {
								iconImage = Integer.parseInt(condtion);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							accCode = WeatherInfo.getIconCode(iconImage);
						}

						weatherInfo.getCondition().setAccCode(accCode);
						weatherInfo.getCondition().setPhrase(phrase);
						weatherInfo.getCondition().setLogo(logo);
						weatherInfo.getCondition().setLogoText(logoText);
						weatherInfo.getCondition().setLogoImage(logoImage);
						weatherInfo.getCondition().setAlertText(alertText);
						weatherInfo.getLink().setCondition(conditionLink);
						weatherInfo.getLink().setHourly(hourlyLink);
						weatherInfo.getLink().setSuggestion(suggestionLink);
						
						weatherInfo.getCondition().setRealfeelValue(realfeelValue);
						weatherInfo.getCondition().setUvIndex(uvindex);
						weatherInfo.getCondition().setUvIndexText(uvindexText);
						weatherInfo.getCondition().setPressureLocalizedText(pressureLocalText);
						weatherInfo.getCondition().setPressureCode(pressureCode);
						weatherInfo.getCondition().setDewpointValue(dewpointValue);
						weatherInfo.getCondition().setWindgustValue(windgustValue);
						weatherInfo.getCondition().setWindgustUnit(windgustUnit);
						weatherInfo.getCondition().setCloudCover(cloudCover);
						weatherInfo.getCondition().setCeilingValue(ceillingValue);
						weatherInfo.getCondition().setCeilingUnit(ceillingUnit);
						weatherInfo.getCondition().setPast24Value(past24Value);
						weatherInfo.getCondition().setHeadlineText(headlineText);
						weatherInfo.getCondition().setSolarRadiation(headlineText);

						// The row's city_id becomes the weather's city id, which is the value
						// saveWeatherInfo took from getSourceType.
						weatherInfo.setCityId(sourceType);
						weatherInfo.getCondition().setLDate(updateTime);
						weatherInfo.getCondition().setSDate(time);
						weatherInfo.getCondition().setType(condtion);
						weatherInfo.getCondition().setTemp(String.valueOf(temperature));
						weatherInfo.getAtmosphere().setWindSpeed(wind);
						weatherInfo.getAstronomy().setSunrise(sunrise);
						weatherInfo.getAstronomy().setSunset(sunset);
						weatherInfo.getAtmosphere().setWindDirection(String.valueOf(windDirection));
						weatherInfo.getAtmosphere().setVisibility(visibility);
						weatherInfo.getAtmosphere().setPressure(pressure);
						weatherInfo.getAtmosphere().setHumidity(humidity);
						weatherInfo.getAtmosphere().setPcpn(pcpn);
						weatherInfo.getAtmosphere().setFeelsLike(feelsLike);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (weatherInfo == null) {
				return null;
			}

			try {
				// Forecasts come back sorted by date rather than in insertion order. The list is
				// cleared only when rows exist.
				c = db.query("forecast", Columns.DailyForecastColumns.COLUMNS,
						"city_id=?", new String[] { cityId }, null,
						null, "date ASC ");
				if (c != null) {
					if (c.getCount() > 0) {
						weatherInfo.getForecasts().clear();
						while (c.moveToNext()) {
							Forecast forecast = new Forecast();
							long date = c.getLong(6);
							String low = c.getString(1);
							String high = c.getString(2);
							String condition = c.getString(3);
							String codeN = c.getString(7);
							String codeACC = c.getString(8);
							String codePhrase = c.getString(9);
							String shortPhrase = c.getString(10);
							String longPhrase = c.getString(11);
							String link = c.getString(12);
							String sunrise = c.getString(13);
							String sunset = c.getString(14);
							String realfeel_minvalue = c.getString(15);
							String realfeel_maxvalue = c.getString(16);
							forecast.date = date;
							forecast.low = low;
							forecast.high = high;
							forecast.type = condition;
							forecast.codeDay = codeN;
							forecast.accCode = codeACC;
							forecast.codePhrase = codePhrase;
							forecast.shortPhrase = shortPhrase;
							forecast.longPhrase = longPhrase;
							forecast.link = link;
							forecast.pop = sunrise;
							forecast.moonrise = sunset;
							forecast.moonset = realfeel_minvalue;
							forecast.moonPhase = realfeel_maxvalue;
							
							//set forecast details info values
							forecast.details = new ForecastDetails();
							forecast.details.sunrise = c.getString(17);
							forecast.details.sunset = c.getString(18);
							forecast.details.moonrise = c.getString(19);
							forecast.details.moonset = c.getString(20);
							forecast.details.moonPhase = c.getString(21);
							forecast.details.windSpeedMax = c.getString(22);
							forecast.details.windSpeedMin = c.getString(23);
							forecast.details.humidityMax = c.getString(24);
							forecast.details.humidityMin = c.getString(25);
							forecast.details.precipChance = c.getString(26);
							forecast.details.cloudTotal = c.getString(27);
							forecast.details.visibilityMax = c.getString(28);
							forecast.details.visibilityMin = c.getString(29);
							
							//set forecast extras info values
							forecast.extras = new ForecastExtras();
							forecast.extras.pressureMax = c.getString(30);
							forecast.extras.pressureMin = c.getString(31);
							forecast.extras.dewMax = c.getString(32);
							forecast.extras.dewMin = c.getString(33);
							forecast.extras.tempFeel = c.getString(34);
							forecast.extras.tempFeelMin = c.getString(35);
							forecast.extras.uvMax = c.getString(36);
							forecast.extras.uvMin = c.getString(37);
							forecast.extras.aqiMax = c.getString(38);
							forecast.extras.aqiMin = c.getString(39);
							forecast.extras.pollenMax = c.getString(40);
							forecast.extras.pollenMin = c.getString(41);
							forecast.extras.ozoneMax = c.getString(42);
							forecast.extras.ozoneMin = c.getString(43);
							forecast.extras.sunHoursMax = c.getString(44);
							forecast.extras.sunHoursMin = c.getString(45);
							// This is the same fallback as for the current condition: an empty
							// accCode is derived from the numeric type, and a type that fails to
							// parse is passed on as 0.
							if ((TextUtils.isEmpty(forecast.accCode)) && (!TextUtils.isEmpty(forecast.type))) {
								int iconImage = 0;
								try {
									iconImage = Integer.parseInt(forecast.type);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								forecast.accCode = WeatherInfo.getIconCode(iconImage);
							}

							weatherInfo.addForecast(forecast);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}

			try {
				// The single summary row fills both AirQuality and Suggestion. When no row exists,
				// both keep the values the new WeatherInfo started with.
				c = db.query("summary", Columns.AirQualityColumns.COLUMNS,
						"city_id=?", new String[] { cityId }, null,
						null, null, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						AirQuality airQuality = weatherInfo.getAirQuality();
						airQuality.exists = c.getInt(2);
						airQuality.pm25 = c.getString(4);
						airQuality.pm10 = c.getString(5);
						airQuality.so2 = c.getString(6);
						airQuality.no2 = c.getString(7);
						airQuality.co = c.getString(8);
						airQuality.o3 = c.getString(9);
						airQuality.quality = c.getString(10);
						Suggestion suggestion = weatherInfo.getSuggestion();
						suggestion.exists = c.getInt(3);
						suggestion.comfortBrief = c.getString(11);
						suggestion.comfortText = c.getString(12);
						suggestion.dressingBrief = c.getString(13);
						suggestion.dressingText = c.getString(14);
						suggestion.uvBrief = c.getString(15);
						suggestion.uvText = c.getString(16);
						suggestion.carWashBrief = c.getString(17);
						suggestion.carWashText = c.getString(18);
						suggestion.travelBrief = c.getString(19);
						suggestion.travelText = c.getString(20);
						suggestion.fluBrief = c.getString(21);
						suggestion.fluText = c.getString(22);
						suggestion.sportBrief = c.getString(23);
						suggestion.sportText = c.getString(24);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}

			try {
				// Hourlies are sorted by date too. The column-to-field pairing here must match the
				// hourly block in saveWeatherInfo.
				c = db.query("hourly", Columns.ConditionColumns.COLUMNS,
						"city_id=?", new String[] { cityId }, null,
						null, "date ASC");
				if (c != null) {
					if (c.getCount() > 0) {
						weatherInfo.getHourlies().clear();
						while (c.moveToNext()) {
							Hourly hourly = new Hourly();
							long date = c.getLong(2);
							String tmp = c.getString(3);
							String pop = c.getString(4);
							String hum = c.getString(5);
							String pres = c.getString(6);
							String windSpd = c.getString(7);
							String windSc = c.getString(8);
							String windDeg = c.getString(9);
							String windDir = c.getString(10);

							String condition = c.getString(11);
							String accCode = c.getString(12);
							String phrase = c.getString(13);
							String realfeelValue = c.getString(14);
							String visibilityValue = c.getString(15);
							String uvindex = c.getString(16);
							String uvindexText = c.getString(17);
							String rainProbability = c.getString(18);
							String snowProbability = c.getString(19);
							String rainValue = c.getString(20);
							String snowValue = c.getString(21);
							String dewpointValue = c.getString(22);
							String windgustSpeedValue = c.getString(23);
							String windgustDirDegrees = c.getString(24);
							String windgustDirLocalized = c.getString(25);
							String ceillingValue = c.getString(26);
							String cloudCover = c.getString(27);
							hourly.date = date;
							hourly.temperature = tmp;
							hourly.pop = pop;
							hourly.humidity = hum;
							hourly.pressure = pres;
							hourly.windSpeed = windSpd;
							hourly.windScale = windSc;
							hourly.windDegree = windDeg;
							hourly.windDirection = windDir;
							hourly.code = condition;
							hourly.visibility = accCode;
							hourly.uvIndex = phrase;
							hourly.cloudCover = realfeelValue;
							hourly.dewPoint = visibilityValue;
							
							hourly.feelsLike = uvindex;
							hourly.apparentTemp = uvindexText;
							hourly.windGust = rainProbability;
							hourly.snowfall = snowProbability;
							hourly.rainfall = rainValue;
							
							hourly.precipAmount = snowValue;
							hourly.sunAngle = dewpointValue;
							hourly.moonPhase = windgustSpeedValue;
							hourly.ozone= windgustDirDegrees;
							hourly.aqi= windgustDirLocalized;
							
							hourly.notes= ceillingValue;
							hourly.label= cloudCover;
							
							// The hourly icon code lives in visibility, where saveWeatherInfo
							// stored it. When it is empty, it is derived from code using the same
							// fallback as above.
							if ((TextUtils.isEmpty(hourly.visibility)) && (!TextUtils.isEmpty(hourly.code))) {
								int iconImage = 0;
								try {
									iconImage = Integer.parseInt(hourly.code);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								hourly.visibility = WeatherInfo.getIconCode(iconImage);
							}

							weatherInfo.addHourly(hourly);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return weatherInfo;
	}

	/**
	 * Lists the city_id values of city rows whose time zone is null or empty. Returns null, not an
	 * empty list, when none match or the query fails.
	 */
	public List<String> getCitiesWithoutTimeZone() {
		return runQuery(new DbOperation<List<String>, Void>() {
			@Override
			public List<String> executeWithArg(SQLiteDatabase db, Void t) {
				Cursor c = null;
				List<String> cities = null;
				try {
					c = db.query("city", Columns.CityListColumns.COLUMNS,
							"timeZone IS NULL OR timeZone = ''", null,
							null, null, null);
					if (c != null) {
						if (c.getCount() > 0) {
							cities = new ArrayList<String>();
							while (c.moveToNext()) {
								cities.add(c.getString(1));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
				return cities;
			}
		});
	}

	/**
	 * Writes the time zone to every city row with this id and to each matching cached city,
	 * located ones included. No change is notified, and cached WeatherInfo keeps its old time zone
	 * until the next reload.
	 */
	public void updateTimeZone(String cityId, String timeZone) {
		runInTransaction(new DbOperation<Void, String>(new String[] { cityId, timeZone }) {
			@Override
			public Void executeWithArgs(SQLiteDatabase db, String[] args) {
				String cityId = args[0];
				String timeZone = args[1];
				ContentValues values = new ContentValues();
				values.put("timeZone", timeZone);
				db.update("city", values, "city_id=?", new String[] { cityId });
				// An empty cache skips the in-memory step; the database rows have already been
				// written.
				if (cities == null || cities.size() <= 0) {
					return null;
				}
				for (QueryOptions city : cities) {
					if (city.getCityId().equals(cityId)) {
						city.setTimezone(timeZone);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Returns the stored update time for the country and language pair. Returns 0 when there is no
	 * row, the query fails, or runQuery returns null.
	 */
	public long getHotCityUpdateTime(String country, String language) {
		Long result = runQuery(new DbOperation<Long, String>(new String[] { country, language }) {
			@Override
			public Long executeWithArgs(SQLiteDatabase db, String[] args) {
				Cursor c = null;
				String country = args[0];
				String language = args[1];
				long time = 0;
				try {
					c = db.query("hot_city_update", Columns.UpdateColumns.COLUMNS,
							"country=? AND language=?",
							new String[] { country, language }, null, null, null, null);
					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						// Index 3 follows the order of Columns.UpdateColumns.COLUMNS.
						time = c.getLong(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
				return time;
			}
		});
		return result == null ? 0L : result;
	}

	/**
	 * Returns only the id and name of each matching hot city. The list is empty when none match or
	 * the query fails.
	 */
	public List<QueryOptions> getHotCities(final String country, final String language) {
		return runQuery(new DbOperation<List<QueryOptions>, String>(new String[] { country, language }) {
			@Override
			public List<QueryOptions> executeWithArgs(SQLiteDatabase db, String[] args) {
				List<QueryOptions> cities = new ArrayList<QueryOptions>();
				String country = args[0];
				String language = args[1];
				Cursor c = null;
				try {
					c = db.query(
							"hot_city",
							Columns.PlaceColumns.COLUMNS,
							"country=? AND language=?",
							new String[] { country, language }, null, null, null, null);
					if (c != null) {
						if (c.getCount() > 0) {
							while (c.moveToNext()) {
								QueryOptions city = new QueryOptions();
								String cityId = c.getString(1);
								String cityName = c.getString(2);
								city.setCityId(cityId);
								city.setName(cityName);
								cities.add(city);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}
				return cities;
			}
		});
	}

	/**
	 * Notifies the city, flags, weather and current-weather URIs so that any cursors on them
	 * requery. Does nothing when no context is available.
	 */
	private void notifyDataChanged() {
		Logger2.debug(TAG, "notifyChange!!!!");
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(Uris.CityUri.CONTENT_URI, null);
			context.getContentResolver().notifyChange(Uris.CityFlagsUri.CONTENT_URI, null);
			context.getContentResolver().notifyChange(Uris.WeatherUri.CONTENT_URI, null);
			context.getContentResolver().notifyChange(
					WeatherProvider.currentWeatherUri, null);
		}
	}

	/**
	 * Starts the default-city update only when no default city is recorded as added and the
	 * resulting id is not a saved city. The id comes from the config, or from a fixed id used for
	 * one Build.BRAND value. Returns without action when the context reference is cleared, the
	 * default is already marked added, or no id results.
	 */
	public void initDefaultCity() {
		Context context = contextRef.get();
		if (context != null) {
			if (CommonUtils.isDefaultCityAdded(context)) {
				return;
			}
			String defaultCityId = CommonUtils.getConfigValue(context, null, "default_city_id");
			Logger2.info(TAG, "defaultCityId = "+defaultCityId);
			Logger2.info(TAG, "Build.BRAND = "+Build.BRAND);
			if (defaultCityId == null || defaultCityId.isEmpty()) {
				// The brand-specific id is used only when the config gives none.
				if("QMobile".equals(Build.BRAND)) {
					defaultCityId = "20070149";
				}
			}
			if (defaultCityId == null || defaultCityId.isEmpty()) {
				return;
			}
			// The service is started only when no saved city has the configured id.
			if (!hasCity(defaultCityId)) {
				startDefaultCityUpdate(defaultCityId);
			}
		}
	}

	private boolean containsCity(String cityId) {
		boolean result = false;
		// Parses the id as an integer and compares it with each city's row _id,
		// not with its city id; a non-numeric id throws NumberFormatException here.
		Integer cityIdInt = Integer.valueOf(cityId);
		if (cities != null && cities.size() > 0) {
			for (QueryOptions city : cities) {
				// cityIdInt is unboxed for this comparison, so the match is numeric: "007" and "7"
				// both match row id 7.
				if (city.getRowId() == cityIdInt) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Sends AutoUpdateService the default-city action with the id in the default_id extra. Nothing
	 * is sent when the context reference is cleared.
	 */
	private void startDefaultCityUpdate(String cityId) {
		Context context = contextRef.get();
		if (context != null) {
			Intent intent = new Intent(context, AutoUpdateService.class);
			intent.setAction("com.bravimex.weather.DEFAULT_CITY");
			intent.putExtra("default_id", cityId);
			context.startService(intent);
		}
	}

	/**
	 * Returns today's and tomorrow's forecasts in the city's time zone, with an empty Forecast in
	 * place of any day that is not found. A null weatherInfo gives two placeholders, but a
	 * weatherInfo with no forecasts gives an empty list.
	 */
	public ArrayList<Forecast> getTodayAndTomorrowForecast(WeatherInfo weatherInfo) {
		ArrayList<Forecast> result = new ArrayList<Forecast>();
		if (weatherInfo != null) {
			long currenttime = System.currentTimeMillis();
			String todayDate = DateUtils.formatDateInZone(weatherInfo.getLocation().timeZone,
					currenttime);
			// Tomorrow is found by adding 86,400,000 ms (24 × 60 × 60 × 1000) to now before
			// formatting, so both strings use the location's time zone.
			String tomorrowDate = DateUtils.formatDateInZone(weatherInfo.getLocation().timeZone,
					currenttime + 24 * 60 * 60 * 1000);
			ArrayList<Forecast> todayAndTomorrowForecast = weatherInfo.getForecasts();
			int todayIndex = -1;
			int tomorrowIndex = -1;
			if (todayAndTomorrowForecast != null && todayAndTomorrowForecast.size() > 0) {
				// A later match for today overwrites todayIndex, and the loop stops at the first
				// match for tomorrow. For forecasts on days D-1, D, D+1 and D+2 with today D, the
				// result holds the D and D+1 entries.
				for (int i = 0; i < todayAndTomorrowForecast.size(); i++) {
					String date = DateUtils.formatDate(todayAndTomorrowForecast.get(i).date);
					if (todayDate.equals(date)) {
						todayIndex = i;
					} else if (tomorrowDate.equals(date)) {
						tomorrowIndex = i;
						break;
					}
				}
				if (todayIndex != -1) {
					result.add(todayAndTomorrowForecast.get(todayIndex));
				} else {
					result.add(new Forecast());
				}
				if (tomorrowIndex != -1) {
					result.add(todayAndTomorrowForecast.get(tomorrowIndex));
				} else {
					result.add(new Forecast());
				}
			}
		} else {
			result.add(new Forecast());
			result.add(new Forecast());
		}
		return result;
	}

}
