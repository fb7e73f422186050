/*
 * Refreshes the stored hot-city list for the saved country code and the core's language, at most
 * once per day, as a started service that stops itself. onCreate gets the context and the two
 * singletons. onStartCommand compares the cache's update time with now and either starts a network
 * request with this service as the listener or stops at once. onResult copies a successful reply
 * into cityList and writes it in one transaction that replaces the rows for the country and
 * language pair, records the update time, and broadcasts. onDestroy cancels a request still in
 * flight.
 */
package com.bravimex.weather.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.TaskFuture;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.provider.WeatherDbHelper;

import java.util.ArrayList;
import java.util.List;

public class HotCityUpdateService extends Service implements CityListListener {
    private static final String TAG = HotCityUpdateService.class.getName();

    /**
     * Application context set in onCreate; used for preferences, the database helper and the
     * broadcast.
     */
    private Context context;

    /**
     * Both are set in onStartCommand and later key the delete, insert and timestamp rows in
     * writeCitiesToDb, so they must not change while a request is pending.
     */
    private String countryCode;
    private String language;

    private WeatherCore dataManager;
    private CityWeatherManager cache;

    /**
     * Pending network request, kept only so onDestroy can cancel it.
     */
    private TaskFuture cityRequest;
    /**
     * Created lazily on the first 1000 result and reused across later results.
     */
    private List<CityInfo> cityList;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays START_NOT_STICKY for every branch that stops the service; only the fetch branch
        // returns the base class's value.
        int retFlags = START_NOT_STICKY;

        language = dataManager.getLanguage();
        countryCode = PreferenceManager.getDefaultSharedPreferences(context).getString("cityinfo_countryCode", null);
        Logger2.log(TAG, "onStartCommand, mLocatedCountry:%s, mLanguage:%s", countryCode, language);
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            long updateTime = cache.getHotCityUpdateTime(countryCode, language);
            // Math.abs counts a stored time that lies in the future as elapsed too. Example: a
            // last update 25 hours ago gives 90,000,000 ms, above 86,400,000, so the list is
            // fetched; 2 hours ago gives 7,200,000 and the service stops.
            long elapsedTime =  Math.abs(System.currentTimeMillis() - updateTime);

            // the cache is valid for one day
            if (elapsedTime > 86400000L) {

                // retrieve data from the network if the cached data have
                // expired.
                Logger2.log(TAG, "onStartCommand, Cached data has expired, retrieve data from the network");
                // Passes this service as the CityListListener, so the reply arrives in onResult,
                // which stops the service when done.
                cityRequest = dataManager.fetchForecastByLocation("0", countryCode, this);
                retFlags =  super.onStartCommand(intent, flags, startId);
            } else {
                Logger2.log(TAG, "onStartCommand, The cache has not expired, stop self");
                stopSelf();
            }
        } else {
            Logger2.log(TAG, "onStartCommand, located country or language is empty, stop self, country:%s, language:%s",
                    countryCode, language);
            stopSelf();
        }

        return retFlags;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log(TAG, "create hot city update service~");

        context = getApplicationContext();
        cache = CityWeatherManager.getInstance();
        dataManager = WeatherCore.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.log(TAG, "destroy hot city update services~");

        if (cityRequest != null) {
            cityRequest.cancel();
            cityRequest = null;
        }
    }

    @Override
    public void onResult(int taskUid, int result, String message, List<CityInfo> cities) {
        Logger2.log(TAG, "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)",
                taskUid, result, message, cities == null ? -1 : cities.size());

        // Any other result code skips the write but still stops the service below.
        if (result == 1000) {
            if (cityList == null) {
                cityList = new ArrayList<>();
            }

            // A null or empty reply leaves cityList as it was; only a non-empty reply replaces it.
            if ((cities != null) && (cities.size() > 0)) {
                cityList.clear();
                cityList.addAll(cities);

                Logger2.log(TAG, "onCityResult, copy lists to mCityLists, size:%d", cityList.size());
            }

            if (cityList.size() > 0) {
                writeCitiesToDb();
            }
        }

        // Runs for every result, success or not, so the service ends after one reply.
        stopSelf();
    }

    /**
     * Write hot cities to dB.
     */
    private void writeCitiesToDb() {
        // All changes share one transaction: old rows for the pair are deleted, the new list
        // inserted and the update time written, so an exception part way leaves the tables as
        // before.
        Logger2.log(TAG, "begin write city to DB~~");

        WeatherDbHelper helper = new WeatherDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            db.beginTransaction();

            // delete old data from the hot_city table.
            int rows = db.delete("hot_city", "country=? AND language=?", new String[] {
                    countryCode, language });
            Logger2.log(TAG, "delete old data from hot_city table where country=%s and language=%s, row=%d",
                    countryCode, language, rows);

            // insert the HOT CITY list into table.
            ContentValues values = new ContentValues();
            CityInfo cityInfo;
            long _id;

            Logger2.log(TAG, "insert HOT CITY to table");
            for (int i = 0; i < cityList.size(); ++i) {
                cityInfo = cityList.get(i);

                values.clear();
                values.put("city_id", cityInfo.getCityId());
                values.put("name", cityInfo.getName());
                // The row's country comes from each CityInfo, while the delete filters on the
                // preference country code; language always comes from the service.
                values.put("country", cityInfo.getCountryCode());
                values.put("language", language);
                values.put("type", cityInfo.getCityType());

                _id = db.insert("hot_city", null, values);
                Logger2.log(TAG, "insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, language:%s, type:%s",
                        _id, cityInfo.getCityId(), cityInfo.getName(), cityInfo.getCountryCode(), language, cityInfo.getCityType());
            }

            // update the updated time in the hot_city_update table.
            long currentTimeMillis = System.currentTimeMillis();
            values.clear();
            values.put("update_time", currentTimeMillis);
            values.put("country", countryCode);
            values.put("language", language);
            // Update-then-insert acts as an upsert: update returns 0 when the pair has no row yet,
            // for example on the first run for a new country, and the insert below adds it.
            rows = db.update("hot_city_update", values, "country=? AND language=?",
                    new String[] { countryCode, language });
            Logger2.log(TAG, "update update_time to hot_city_update table, row:%d", rows);

            if (rows == 0) {
                _id = db.insert("hot_city_update", null, values);
                Logger2.log(TAG, "insert update_time to hot_city_update table, _id:%d", _id);
            }

            // Without this call, endTransaction in the finally block rolls everything back, the
            // delete included.
            db.setTransactionSuccessful();

            // Reached only after all writes succeed; an exception above skips the broadcast.
            Intent intent = new Intent("com.bravimex.weather2.HOT_CITY_UPDATE_BROADCAST");
            context.sendBroadcast(intent);
        } finally {
            db.endTransaction();
        }
    }
}
