/*
 * Fronts the weather back end. A single instance records the device language, and each query
 * method builds an HttpRequest from WeatherApi with that language. It wraps the request in a
 * CityInfoTask or WeatherInfoTask that carries the caller's listener, submits it to the
 * DataService passed to init, and returns the TaskFuture. init must run before any query, because
 * until then engine is null and submit throws a NullPointerException. Location lookup goes through
 * the shared LocationFinder instead.
 */
package com.bravimex.weather.core;

import android.content.Context;

import com.bravimex.weather.core.service.LocationFinder;
import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.util.DeviceInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.DataService;
import com.bravimex.weather.core.service.util.concurrent.TaskFuture;
import com.bravimex.weather.core.service.query.CityInfoTask;
import com.bravimex.weather.core.service.query.WeatherInfoTask;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.core.service.query.listener.CityResultListener;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.WeatherApi;

import java.util.Locale;

public class WeatherCore {

    private static final String LOG_TAG = WeatherCore.class.getName();

    private DataService engine;

    /**
     * Built from the default Locale, for example "en-US". Each request reads it when the request
     * is built, so a later resetLanguage affects only new requests.
     */
    private String language;

    private WeatherCore() {
        resetLanguage();
    }

    public static WeatherCore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The order matters: load runs before the two setters so they overwrite the loaded values, and
     * save runs last so those values are kept.
     */
    public void init(Context context, DataService engine) {
        this.engine = engine;

        NetworkConfig networkConfig = NetworkConfig.getInstance();
        networkConfig.init(context);
        networkConfig.load();
        networkConfig.setUuidUu(context.getPackageName());
        networkConfig.setUuidId(DeviceInfo.getSignatureFingerprint(context));
        networkConfig.save();
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The callback is set before locate starts so that a result can reach it. The finder is
     * returned so the caller can keep hold of it.
     */
    public LocationFinder locateCity(Context context, CityResultListener l, boolean forceReset) {
        Logger2.log(LOG_TAG, "getLocatedCity");
        LocationFinder locationFinder = LocationFinder.getInstance(context);
        locationFinder.setCallback(l);
        locationFinder.locate(forceReset);
        return locationFinder;
    }

    public TaskFuture fetchCurrentWeather(String location, CityListListener l) {
        HttpRequest request = WeatherApi.cityByText(location, language);
        CityInfoTask infoTask = new CityInfoTask(request);
        infoTask.setListener(l);
        // Every query method submits with the same extra arguments, null and 2.
        return engine.submit(infoTask, null, 2);
    }

    public TaskFuture fetchForecast(String location, CityListListener l) {
        HttpRequest request = WeatherApi.cityByWoeid(location, language);
        CityInfoTask infoTask = new CityInfoTask(request);
        infoTask.setListener(l);
        return engine.submit(infoTask, null, 2);
    }

    public TaskFuture fetchWeatherByLocation(String latitude, String longitude, CityListListener l) {
        HttpRequest request = WeatherApi.cityByLonAndLat(latitude, longitude, language);
        CityInfoTask infoTask = new CityInfoTask(request);
        infoTask.setListener(l);
        return engine.submit(infoTask, null, 2);
    }

    public TaskFuture fetchForecastByLocation(String latitude, String longitude, CityListListener l) {
        HttpRequest request = WeatherApi.hotCityInfo(latitude, longitude, language);
        CityInfoTask infoTask = new CityInfoTask(request);
        infoTask.setListener(l);
        return engine.submit(infoTask, null, 2);
    }

    /**
     * This one wraps the request in a WeatherInfoTask, so it reports through a
     * WeatherResultListener rather than a CityListListener.
     */
    public TaskFuture searchCity(String keyword, WeatherResultListener listener) {
        HttpRequest request = WeatherApi.forecastByWoeid(keyword, language);
        WeatherInfoTask weatherInfoTask = new WeatherInfoTask(request);
        weatherInfoTask.setListener(listener);
        return engine.submit(weatherInfoTask, null, 2);
    }

    public void resetLanguage() {
        Locale locale = Locale.getDefault();
        // A locale without a country gives a trailing dash, for example "fr-".
        language = locale.getLanguage() + "-" + locale.getCountry();
        Logger2.log("HotCityUpdateService", "resetLanguage, language:" + language);
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and JVM class initialization makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static WeatherCore instance = new WeatherCore();
    }
}
