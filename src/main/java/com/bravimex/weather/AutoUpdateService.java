/*
 * Runs one weather refresh round per start, gated by screen state, network settings and a minimum
 * gap since the last completed round. onStartCommand either starts a single default-city add or
 * asks the weather core for every stored city, counting outstanding weather results in
 * updateCount. A default-city add fetches the city list, then requests that city's weather. Both
 * kinds of result come back to this service's onResult methods: each weather result decrements the
 * count, a successful one that leaves it at zero stamps the update time and sends broadcasts, and
 * a count of zero stops the service. Failed results with certain error codes may schedule a retry
 * alarm, limited by a count kept in default shared preferences.
 */
package com.bravimex.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.tips.AlertHelper;

import java.util.List;

/**
 * Auto update service, update current added weathers in a period.
 */
public class AutoUpdateService extends Service implements CityListListener,
        WeatherResultListener {
    private static final String TAG = AutoUpdateService.class.getName();
    private WeatherCore weatherRepository;
    private CityWeatherManager cityStore;
    /**
     * Current city from the store for a refresh round; set to null for a default-city add, which
     * sends weather results to the default-city branch of onResult.
     */
    private QueryOptions defaultCityInfo;
    /**
     * Stored entries with this city id but a different row id are not requested during a round.
     */
    private QueryOptions lastCityInfo; // record previous location city id
    /**
     * Static, so the last retry PendingIntent outlives any one service instance; only
     * updateAutoUpdate assigns it.
     */
    private static PendingIntent alarmIntent;
    /**
     * Filled from the first city of the city-list callback during a default-city add; its name and
     * time zone are preferred when the city is stored, and it is cleared afterwards.
     */
    private CityInfo currentCity;
    /**
     * True from a DEFAULT_CITY start until its weather result is handled or the list turns out
     * full; it routes weather results and decides whether the city-list callback goes on.
     */
    private boolean awaitingDefaultCity;
    /**
     * Guards the decrement of updateCount in the weather onResult.
     */
    private Object updateCountLock;
    /**
     * Weather results still outstanding in the current round; onStartCommand starts no new round
     * while it is above zero, and the service stops when it returns to zero.
     */
    private int updateCount;
    /**
     * City id of a pending default-city add, taken from the intent extra and set back to null once
     * the result is handled.
     */
    private String defaultCityId;
    private PowerManager powerManager;
    private DisplayManager displayManager;
    static {
        alarmIntent = null;
    }

    public AutoUpdateService() {
        defaultCityInfo = null;
        lastCityInfo = null;
        awaitingDefaultCity = false;
        updateCountLock = new Object();
        updateCount = 0;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("jdoe", "AutoUpdateService : onCreate");
        // currentCity starts as an empty CityInfo and is filled later by copyFrom in the city-list
        // callback.
        currentCity = new CityInfo();
        cityStore = CityWeatherManager.getInstance();
        weatherRepository = WeatherCore.getInstance();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    /*
     * Whether any display is on or in an unknown state.
     */
    private boolean isScreenOn() {
        // From API 20 every display is checked, and one in STATE_UNKNOWN also counts as on; older
        // releases ask PowerManager instead.
        if (Build.VERSION.SDK_INT >= 20) {
            displayManager = (DisplayManager) (this.getSystemService(Context.DISPLAY_SERVICE));
            Display[] displays = displayManager.getDisplays();
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
            return false;
        } else {
            return powerManager.isScreenOn();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger2.debug(TAG, "onStartCommand");
        // Stays START_NOT_STICKY on each path that stops; the refresh path that sends requests and
        // the default-city path return the value from super instead.
        int ret = Service.START_NOT_STICKY;
        Context context = getApplicationContext();
        boolean isScreenOn = isScreenOn();
        // Math.abs makes a stored update time later than the current clock count as elapsed time
        // too.
        long durTime = Math.abs(System.currentTimeMillis()
                - CommonUtils.getUpdateTime(context));
        Logger2.debug(TAG, "AutoUpdateService : mUpdateCount = "
                + updateCount + ", durTime:" + durTime);
        /*
         * Avoid update weather data too often. Expected interval value: >=119min
         */
        if (updateCount <= 0 && durTime >= 7140000) {
            Logger2.debug(TAG, "AutoUpdateService : isScreenOn = " + isScreenOn);
            Logger2.debug("[AutoUpdateService.onStartCommand], isScreenOn = " + isScreenOn);
            // With the screen off no request is made; the need-update flag is set and the service
            // stops.
            if (!isScreenOn) {
                CommonUtils.setNeedUpdate(context, true);
                stopSelf();
            } else {
                boolean isNetworkOpened = CommonUtils.isNetworkAvailable(context);
                boolean isWifiEnabled = CommonUtils.isWifiConnected(context);
                boolean isWifiOnly = SettingsUtils.isWifiUpdateEnabled(context);
                Logger2.debug(TAG, "isNetworkOpened = " + isNetworkOpened + "; isWifiEnabled = "
                        + isWifiEnabled + "; isWifiOnly = " + isWifiOnly);
                if (intent != null) {
                    Logger2.debug(TAG, "intent : " + intent + "; Action: " + intent.getAction());
                    // A DEFAULT_CITY start adds one city instead of refreshing all: fetchForecast
                    // answers through the city-list onResult, which then requests the weather. It
                    // runs without the auto-update and network checks below, and is skipped when
                    // the extra is missing or empty or the list is full.
                    if ("com.bravimex.weather.DEFAULT_CITY".equals(intent.getAction())) {
                        String defId = intent.getStringExtra("default_id");
                        if (defId != null && !defId.isEmpty() && !isRetryLimitReached()) {
                            defaultCityInfo = null;
                            defaultCityId = defId;
                            awaitingDefaultCity = true;
                            // One outstanding result, so onResult brings the count back to zero
                            // and finishes the round.
                            updateCount = 1;
                            weatherRepository.fetchForecast(defId, this);
                            // Returns early so no refresh round starts alongside the default-city
                            // add.
                            return super.onStartCommand(intent, flags, startId);
                        }
                    }
                }
                // Needs auto update on and a network; when the Wi-Fi-only setting is on, Wi-Fi
                // must also be connected.
                if (SettingsUtils.isAutoUpdateEnabled(context)
                        && isNetworkOpened && (!isWifiOnly || isWifiOnly && isWifiEnabled)) {
                    String timeStamp = (DateFormat.format("yyyy-MM-dd HH:mm:ss",
                            System.currentTimeMillis())).toString();
                    Logger2.info(TAG, "===>AUTO UPDATE WEATHER, <<<<< time:" + timeStamp + " >>>>>");
                    // Time-zone lookups use their own listener and are not counted in updateCount.
                    refreshAllCities();
                    // Read once per round; the skip test below and the name and time-zone copy in
                    // onResult use these values.
                    defaultCityInfo = cityStore.getCurrentCity();
                    this.lastCityInfo = cityStore.getLocatedCity();
                    List<QueryOptions> cityList = cityStore.getCities();
                    if (cityList != null) {
                        // Counts every list entry, including null ones, which send no request.
                        updateCount = cityList.size();
                    }
                    Logger2.debug("[AutoUpdateService.onStartCommand], begin updateWeather mUpdateCount= "
                            + updateCount);
                    if (updateCount > 0) {
                        for (QueryOptions cityInfo : cityList) {
                            if (cityInfo != null) {
                                Logger2.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL<===");
                                Logger2.info(TAG, "cityId=" + cityInfo.getCityId() + ", name=" + cityInfo.getName());
                                // added weather data use current location city weather
                                // data directly
                                if (lastCityInfo != null && (lastCityInfo.getRowId()
                                        != cityInfo.getRowId())
                                        && lastCityInfo.getCityId().equals(cityInfo.getCityId())) {
                                    Logger2.info(TAG, "===>AUTO UPDATE WEATHER IN THREAD POOL, SKIP<===");
                                    updateCount--;
                                    continue;
                                }
                                weatherRepository.searchCity(cityInfo.getCityId(), this);
                            }
                        }
                        // Clears the need-update flag that a screen-off start sets.
                        CommonUtils.setNeedUpdate(context, false);
                        ret = super.onStartCommand(intent, flags, startId);
                    } else {
                        // No cities stored, so there is nothing to wait for.
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Processes the result of weather forecast request by city id.
     *
     * @param requestId   The request id.
     * @param errorCode   Error code of this query request.
     * @param description Error message of this query request.
     * @param weather     the weather information of the required city.
     */
    @Override
    public void onResult(int requestId, int errorCode,
                         String description, WeatherInfo weather) {
        // Decremented before any check, so failed, empty and dropped results all count toward
        // finishing the round.
        synchronized (updateCountLock) {
            updateCount--;
        }
        // Only error code 1000 takes the success path; any other code goes to the retry handling.
        if (errorCode == 1000) {
            // The source type is compared with city ids below; a result without it is dropped,
            // stopping the service only if it was the last one.
            if (weather == null
                    || TextUtils.isEmpty(weather.getSourceType())) {
                if (updateCount == 0) {
                    stopSelf();
                }
                return;
            }
            Logger2.debug(TAG, "onGetWeatherInfoById, cityId=" + weather.getSourceType()
                    + ", name=" + weather.getCityName());
            Logger2.debug("[AutoUpdateService.onWeatherResult], weatherInfo:" + weather);
            // Default-city add path; refresh results also take it when getCurrentCity returned
            // null for the round.
            if (awaitingDefaultCity || defaultCityInfo == null) {
                // Rechecked when the result arrives; if the list is full the pending add is
                // dropped and nothing is stored.
                if (isRetryLimitReached()) {
                    awaitingDefaultCity = false;
                    if (currentCity != null) {
                        currentCity.clear();
                        defaultCityId = null;
                    }
                } else {
                    // Builds the stored entry from defaultCityId, preferring name and time zone
                    // from the city-list result and falling back to the weather's city name and an
                    // empty time zone.
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setCityId(defaultCityId);
                    String name = "";
                    String timeZone = "";
                    if (currentCity != null) {
                        name = currentCity.getName();
                        timeZone = currentCity.getTimezone();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        cityInfo.setName(name);
                    } else {
                        cityInfo.setName(weather.getCityName());
                    }
                    if (!TextUtils.isEmpty(timeZone)) {
                        cityInfo.setTimezone(timeZone);
                    } else {
                        cityInfo.setTimezone("");
                    }
                    // defaultCityId is null or empty when no add is pending, so nothing is stored
                    // in that case.
                    if (TextUtils.isEmpty(cityInfo.getCityId())) {
                        Logger2.info(TAG, "onGetWeatherInfoById, cityId is null");
                        if (updateCount == 0) {
                            stopSelf();
                        }
                        return;
                    }
                    String cityId = cityStore.updateCityWeather(cityInfo, weather);
                    QueryOptions tmpCityInfo = cityStore.getCity(defaultCityId);
                    Intent intent = new Intent("com.bravimex.weather2.AUTO_UPDATED_BROADCAST");
                    intent.putExtra("default_city_added", true);
                    // The index is only added when the city exists after updateCityWeather.
                    if (tmpCityInfo != null) {
                        intent.putExtra("updated_weather_city_index", tmpCityInfo.getRowId());
                    }
                    sendBroadcast(intent);
                    Logger2.debug(TAG, "cityId = " + cityId);
                    // Only a non-empty id from updateCityWeather marks the default city as added.
                    if (!TextUtils.isEmpty(cityId)) {
                        CommonUtils.setDefaultCityAdded(this, true);
                    }
                    // Clears the pending add, so later results take the refresh branch when a
                    // current city is known.
                    awaitingDefaultCity = false;
                    if (currentCity != null) {
                        currentCity.clear();
                        defaultCityId = null;
                    }
                    // Without a stored located city, the location service is started to find one.
                    QueryOptions queryOp = cityStore.getLocatedCity();
                    if (queryOp == null) {
                        startLocationService(this);
                    }
                }
            } else {
                // Keeps the stored display name and time zone of the current city on its refreshed
                // weather data.
                if (weather.getSourceType().equals(defaultCityInfo.getCityId())) {
                    weather.getLocation().cityName = defaultCityInfo.getName();
                    weather.getLocation().timeZone = defaultCityInfo.getTimezone();
                }
                cityStore.updateWeatherInfo(weather);
            }
            // Runs for every successful result, not only the last one.
            AlertHelper.showAlertNotification(getApplicationContext());
            // Last outstanding result: the update time stored here is what the 119-minute gate in
            // onStartCommand compares against, followed by the notification broadcast and an
            // auto-updated broadcast carrying the current city's row index when one is known.
            if (updateCount == 0) {
                Logger2.info(TAG, "[onGetWeatherInfoById]mUpdateCount=" + updateCount);

                CommonUtils.setUpdateTime(this, System.currentTimeMillis());
                sendNotification();
                Intent intent = new Intent("com.bravimex.weather2.AUTO_UPDATED_BROADCAST");
                if (null != defaultCityInfo) {
                    intent.putExtra("updated_weather_city_index", defaultCityInfo.getRowId());
                }
                sendBroadcast(intent);
            }
        } else {
            //Update auto update retry times
            Context context = getApplicationContext();
            updateAutoUpdate(context, errorCode);
        }
        // Reached by both branches, so a round whose last result failed also stops the service.
        if (updateCount == 0) {
            stopSelf();
        }
    }

    /**
     * Processes the result of the city list request made for the default city.
     * While the service is waiting for the default city, the first city is
     * stored and its weather is requested; otherwise the service stops.
     *
     * @param requestId   The request id.
     * @param errorCode   Error code of this query request.
     * @param description Error message of this query request.
     * @param cities      The list of required city information.
     */
    @Override
    public void onResult(int requestId, int errorCode,
                         String description, List<CityInfo> cities) {
        // Only request id 4098 with error code 1000 is handled; any other result stops the
        // service.
        if (requestId == 4098
                && errorCode == 1000) {
            if (cities != null && cities.size() > 0) {
                final CityInfo cityInfo = cities.get(0);
                // Goes on only while a default-city add is pending: the first match is copied into
                // currentCity and its weather is requested, whose result arrives at the other
                // onResult with updateCount still at 1.
                if (awaitingDefaultCity) {
                    currentCity.copyFrom(cityInfo);
                    weatherRepository.searchCity(defaultCityId, this);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    // Whether the city list is full; one slot is kept for the located city.
    private boolean isRetryLimitReached() {
        int cityCount = cityStore.getCityCount();
        QueryOptions locatedCity = cityStore.getLocatedCity();
        // Example: 9 cities and no located city gives true, leaving room for it; once a located
        // city is stored the limit is 10.
        if (locatedCity == null && cityCount >= (10 - 1)) {
            return true;
        } else if (cityCount >= 10) {
            return true;
        }
        return false;
    }

    /**
     * Handles a failed weather result: for codes -2006 and -1000 it counts retries and schedules
     * this service again in ten minutes, at most two retries in a row. Other codes keep the stored
     * count and schedule nothing, and nothing at all happens while auto update is off.
     */
    private void updateAutoUpdate(Context db, int errorCode) {
        boolean isFinish = false;
        Logger2.debug(TAG, "updateAutoUpdate");
        AlarmManager alarmMgr = (AlarmManager) db.getSystemService(Context.ALARM_SERVICE);
        if (SettingsUtils.isAutoUpdateEnabled(db)) {
            long triggerAtTime = System.currentTimeMillis() + 10 * 60 * 1000;
            long retryTimes = getRetryTimes(db);
            switch (errorCode) {
                case -2006 :
                case -1000 :
                    // Worked count: a stored 0 becomes 1 and 1 becomes 2, each scheduling a retry;
                    // at 2 the count resets to 0 with no alarm, so the next failure starts over.
                    if (!(retryTimes >= 2)) {
                        retryTimes++;
                        isFinish = true; // begin update
                    } else {
                        retryTimes = 0;
                        isFinish = false;
                    }
                    break;
                default :
                    break;
            } // switch
            Logger2.debug(TAG, "updateAutoUpdate: retryTimes = " + retryTimes);
            // Saved for every code, including the unchanged value from the default case.
            saveRetryTimes(retryTimes);
            if (isFinish) {
                Intent intent = new Intent();
                intent.setClass(db, AutoUpdateService.class);
                // Request code 1 keeps the retry apart from the repeating alarm (request code 0,
                // same intent); each retry replaces the previous retry alarm.
                alarmIntent = PendingIntent.getService(db, 1, intent, 0);
                // RTC does not wake the device; if it is asleep at the trigger time, the alarm is
                // delivered when it next wakes.
                alarmMgr.set(AlarmManager.RTC, triggerAtTime, alarmIntent);
            }
        }
    }
    /**
     * Written with commit, so the count is on disk before the method returns.
     */
    private void saveRetryTimes(long retryTimes) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("update_retry_times", retryTimes);
        editor.commit();
    }
    /**
     * Reads the retry count; 0 when none has been saved.
     */
    public static long getRetryTimes(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("update_retry_times", 0);
    }
    /************************************************************************
     *Send a update weather broadcast and refresh notifications for applications
     ***********************************************************************/
    private void sendNotification() {
        Logger2.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST");
        sendBroadcast(intent);
    }

    private void startLocationService(Context context) {
        Intent intent = new Intent(context, LocationUpdateService.class);
        startService(intent);
    }

    /**
     * 刷新城市时区
     */
    private void refreshAllCities() {
        // For each stored city id lacking a time zone, the first city of the forecast reply
        // supplies the zone; replies come to the anonymous listener and never touch updateCount or
        // stop the service.
        List<String> selectedCities = cityStore.getCitiesWithoutTimeZone();
        if (selectedCities != null && selectedCities.size() > 0) {
            for (int i = 0; i < selectedCities.size(); i++) {
                weatherRepository.fetchForecast(selectedCities.get(i), new CityListListener() {
                    @Override
                    public void onResult(int requestId, int errorCode, String errorMsg,
                                         List<CityInfo> cityList) {
                        // Failed or empty replies are ignored, so that city stays without a time
                        // zone until a later round.
                        if (errorCode == 1000 && cityList != null && cityList.size() > 0) {
                            CityInfo cityInfo = cityList.get(0);
                            String cityId = cityInfo.getCityId();
                            if (!TextUtils.isEmpty(cityId)) {
                                cityStore.updateTimeZone(cityId, cityInfo.getTimezone());
                            }
                        }
                    }
                });
            }
        }
    }
}
