/*
 * Runs one location pass at a time: onStartCommand checks the location setting and the screen
 * state, then starts the location helper and posts a timeout on the main looper. The first fix
 * cancels the timeout and goes to onLocated. onLocated either ends early when the place matches
 * the saved location, or asks the weather server for the city there. onCityFound then fetches that
 * city's weather and stores it. Every ending path goes through finish, which clears running,
 * broadcasts the code and stops the service; running is what lets the listener and onStartCommand
 * ignore calls made outside a pass.
 */
package com.bravimex.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.location.LocationInfo;
import com.bravimex.weather.services.LocationHelper;

import java.util.List;

/**
 * Finds the located city: a fix from the location service, the city at that place from the
 * weather server, its weather saved as the located city. Ends with LOCATION_UPDATED_BROADCAST
 * carrying the result code (1000 = located) and stops. Started by the location alarm, the boot
 * receiver and the auto update.
 */
public class LocationUpdateService extends Service {
    private static final String TAG = "LocationUpdateService";
    public static final String LOCATION_UPDATED_BROADCAST = "com.bravimex.weather2.LOCATION_UPDATED_BROADCAST";
    public static final String EXTRA_LOCATED_CODE = "extra_located_code";
    public static final int CODE_LOCATED = 1000;
    /**
     * Codes below zero are local outcomes; a failing server code is broadcast as received, so
     * receivers see either these codes or the server's own code.
     */
    static final int CODE_NO_LOCATION = -1;
    static final int CODE_FAILED = -2;
    /** How long to wait for a fix, as the location option's time-out. */
    static final long FIX_TIMEOUT = 60 * 1000L;

    /**
     * Posted to the main looper, so the timeout Runnable runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationHelper locationHelper;
    private boolean running;
    /** The fix being looked up; saved as the last location once its city's weather is saved. */
    private BDLocation pendingLocation;

    private final BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix that arrives after the timeout or after finish finds running false and is
            // dropped, so it cannot start a second lookup.
            if (!running || location == null) {
                return;
            }
            // Stopping first removes the pending timeout, so it cannot report CODE_NO_LOCATION
            // while the city lookup is still going.
            stopLocating();
            onLocated(location);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, "no location fix");
            stopLocating();
            finish(CODE_NO_LOCATION);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request during a pass is ignored; the pass in progress sends the one broadcast.
        if (running) {
            return START_NOT_STICKY;
        }
        if (!CommonUtils.isLocationEnabled(this)) {
            Logger2.info(TAG, "location is off");
            // running is still false here and no helper was started, so finish only broadcasts and
            // stops.
            finish(CODE_NO_LOCATION);
            return START_NOT_STICKY;
        }
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A null PowerManager is treated as a lit screen, and the pass goes on.
        if (power != null && !power.isInteractive()) {
            // located on the next screen-on instead
            CommonUtils.setNeedLocation(this, true);
            // No broadcast is sent on this path; only the need-location flag records the skipped
            // pass.
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        WeatherApplication application = WeatherApplication.getInstance();
        // initLocationService is called before getLocationService reads the helper.
        application.initLocationService(application);
        locationHelper = application.getLocationService();
        locationHelper.registerListener(locationListener);
        locationHelper.start();
        // After FIX_TIMEOUT (60 000 ms) without a fix, timeout ends the pass with
        // CODE_NO_LOCATION.
        handler.postDelayed(timeout, FIX_TIMEOUT);
        return START_NOT_STICKY;
    }

    private void stopLocating() {
        handler.removeCallbacks(timeout);
        // locationHelper is still null when onDestroy follows a start that never began locating,
        // such as the location-off path.
        if (locationHelper != null) {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stop();
        }
    }

    private void onLocated(BDLocation location) {
        final CityWeatherManager manager = CityWeatherManager.getInstance();
        LocationInfo last = LocationInfo.loadFromPrefs(this);
        // The shortcut needs both the same place and an existing located city; with no located
        // city, the lookup runs even for an unchanged place.
        if (last != null && last.isSameLocation(location) && manager.getLocatedCity() != null) {
            Logger2.debug(TAG, "same place as the located city");
            // The location time is refreshed even though nothing was fetched, so it records this
            // check as well as full lookups.
            CommonUtils.setLocationTime(this, System.currentTimeMillis());
            finish(CODE_LOCATED);
            return;
        }
        // Held until onCityFound has saved the weather, so a failed lookup leaves the previous
        // saved location in place and the next pass tries again.
        pendingLocation = location;
        WeatherCore.getInstance().fetchWeatherByLocation(String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), new CityListListener() {
                    @Override
                    public void onResult(int taskId, int code, String msg, List<CityInfo> data) {
                        if (code != CODE_LOCATED || data == null || data.isEmpty()) {
                            Logger2.info(TAG, "no city at the location, code:" + code + " " + msg);
                            // A success code with no cities becomes CODE_FAILED (-2); any other
                            // server code, say 5, is broadcast as 5.
                            finish(code == CODE_LOCATED ? CODE_FAILED : code);
                            return;
                        }
                        // Only the first city of the list is used.
                        onCityFound(data.get(0));
                    }
                });
    }

    private void onCityFound(final CityInfo cityInfo) {
        CommonUtils.correctCityInfo(cityInfo);
        CommonUtils.saveCityInfo(this, cityInfo);
        // setSelected comes after saveCityInfo, on the same object that updateCityWeather later
        // receives.
        cityInfo.setSelected(true);
        WeatherCore.getInstance().searchCity(cityInfo.getCityId(), new WeatherResultListener() {
            @Override
            public void onResult(int taskId, int code, String msg, WeatherInfo data) {
                if (code != CODE_LOCATED || data == null) {
                    Logger2.info(TAG, "no weather for the located city, code:" + code + " " + msg);
                    finish(code == CODE_LOCATED ? CODE_FAILED : code);
                    return;
                }
                CityWeatherManager manager = CityWeatherManager.getInstance();
                // an unchanged located city is not saved again: only its weather is
                if (manager.updateCityWeather(cityInfo, data) == null) {
                    manager.updateWeatherInfo(data);
                }
                QueryOptions located = manager.getLocatedCity();
                // With no current city yet, the located city also becomes the current one.
                if (manager.getCurrentCity() == null && located != null) {
                    manager.setCurrentCity(located.getRowId());
                }
                if (pendingLocation != null) {
                    new LocationInfo(pendingLocation).saveToPrefs(LocationUpdateService.this);
                }
                CommonUtils.setLocationTime(LocationUpdateService.this, System.currentTimeMillis());
                finish(CODE_LOCATED);
            }
        });
    }

    private void finish(int code) {
        running = false;
        Intent intent = new Intent(LOCATION_UPDATED_BROADCAST);
        intent.putExtra(EXTRA_LOCATED_CODE, code);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener and clears the timeout if the service is destroyed while still
        // waiting for a fix.
        stopLocating();
        super.onDestroy();
    }
}
