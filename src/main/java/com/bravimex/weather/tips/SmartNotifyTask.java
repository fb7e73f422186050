/*
 * Background task that decides whether to post a smart alert or smart forecast notification and
 * posts it through NotificationHelper. The action string passed to execute selects the branch. The
 * city is the located city, or the current city when none is located. For the alert action, when
 * that city has no alert text and the task is not forced, a saved city whose alert is dated today
 * is used instead. Unless forced, posting is limited by the last-shown times in TipsPreferences,
 * which are updated only after a notification is actually posted.
 */
package com.bravimex.weather.tips;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.config.AppConfig;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmartNotifyTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = SmartNotifyTask.class.getName();

    /**
     * Held weakly so the task does not keep the caller's context alive; checkAndNotify gives up
     * with a warning once it has been collected.
     */
    private WeakReference<Context> contextRef;

    private CityWeatherManager weatherManager;

    /**
     * When true, the today-search and the day and interval checks are skipped, and the stored
     * times are not updated.
     */
    private boolean force;

    @Override
    protected Void doInBackground(final String... params) {
        return checkAndNotify(params);
    }

    public SmartNotifyTask(Context context) {
        this(context, false);
    }

    public SmartNotifyTask(Context context, boolean force) {
        contextRef = new WeakReference<Context>(context);
        weatherManager = CityWeatherManager.getInstance();
        this.force = force;
    }

    /**
     * Expects at least one param, the action; params[0] is read first, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    protected Void checkAndNotify(final String... params) {
        Logger2.debug(TAG, "tipsdev[doInBackground]params:" + params[0]);
        Context context = contextRef.get();
        if (context == null) {
            Logger2.warn(TAG, "WeakReference context is null");
        } else {
            NotificationHelper notificationHelper = new NotificationHelper(context);
            TipsPreferences tipsPreferences = TipsPreferences.getInstance(context);
            String action = params[0];
            // With neither a located nor a current city, weatherInfo stays null: the alert action
            // may still find a city below, while the forecast action posts nothing.
            QueryOptions queryOptions = weatherManager.getLocatedCity();
            WeatherInfo weatherInfo = null;
            if (queryOptions == null) {
                queryOptions = weatherManager.getCurrentCity();
            }

            if (queryOptions != null) {
                weatherInfo = weatherManager.getWeatherInfo(queryOptions.getCityId());
            }

            Calendar nowCal = Calendar.getInstance(Locale.getDefault());
            int today = nowCal.get(Calendar.DAY_OF_YEAR);
            // DAY_OF_WEEK is used only for the Friday rule of the forecast action.
            int day = nowCal.get(Calendar.DAY_OF_WEEK);

            if ("com.bravimex.weather.tips.ACTION_SMART_ALERT".equals(action)) {
                //Collect the cities with an alert when the current city has none
                Map<QueryOptions, WeatherInfo> alertMap = null;
                // The search runs only when the chosen city has no weather or no alert text;
                // otherwise alertMap stays null and the today-search below is skipped.
                if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCondition().alertText)) {
                    alertMap = new HashMap<QueryOptions, WeatherInfo>();
                    List<QueryOptions> cities = weatherManager.getCities();
                    QueryOptions tmpCity;
                    for (int i = 0; i < cities.size(); i++) {
                        tmpCity = cities.get(i);
                        WeatherInfo tmpWeather = weatherManager.getWeatherInfo(tmpCity.getCityId());
                        // Cities whose weather is null or has no alert text are left out of the
                        // map.
                        if (tmpWeather != null && !TextUtils.isEmpty(tmpWeather.getCondition().alertText)) {
                            alertMap.put(tmpCity, tmpWeather);
                        }
                    }
                }
                if (!force) {//Only look for a city with today's alert when not forced
                    if (alertMap != null && alertMap.size() > 0) {
                        QueryOptions tmpQO;
                        Calendar alertCal = Calendar.getInstance(Locale.getDefault());
                        // HashMap iteration order decides which city wins when several have alerts
                        // dated today.
                        for (Iterator<QueryOptions> it = alertMap.keySet().iterator(); it.hasNext();) {
                            tmpQO = it.next();
                            weatherInfo = alertMap.get(tmpQO);
                            if (weatherInfo != null && weatherInfo.getCondition() != null) {
                                WeatherInfo.Condition condition = weatherInfo.getCondition();
                                // lDate is parsed as epoch milliseconds, and a null or empty lDate
                                // counts as now, so it always passes the today check. A
                                // non-numeric lDate throws NumberFormatException. For example, an
                                // lDate from yesterday gives a different DAY_OF_YEAR and that city
                                // is skipped.
                                long dataTime = !TextUtils.isEmpty(condition.lDate) ? Long.valueOf(condition.lDate) : System.currentTimeMillis();
                                alertCal.setTimeInMillis(dataTime);
                                if (today != alertCal.get(Calendar.DAY_OF_YEAR)) {
                                    // weatherInfo is reset on every skip so that, if the loop ends
                                    // without a break, null marks that no city matched.
                                    weatherInfo = null;
                                    continue;
                                }
                                queryOptions = tmpQO;
                                Logger2.debug(TAG, "[doInBackground]found alert city[%s, %s]", queryOptions.getCityId(), queryOptions.getName());
                                break;
                            }
                            weatherInfo = null;
                        }
                        if (weatherInfo == null) {
                            // Clearing queryOptions as well makes the check below post nothing;
                            // the located or current city is not used as a fallback here.
                            queryOptions = null;
                            Logger2.debug(TAG, "[doInBackground]not found alert city!");
                        }
                    }
                }
            }

            if (queryOptions != null && weatherInfo != null) {
                boolean canNotify;
                if ("com.bravimex.weather.tips.ACTION_SMART_ALERT".equals(action)) {
                    if (force) {
                        notificationHelper.notifyAlert(queryOptions.isLocated(), weatherInfo);
                    } else {
                        long dirtyTime = tipsPreferences.getLastAlertTime();
                        Calendar dirtyDate = Calendar.getInstance(Locale.getDefault());
                        dirtyDate.setTimeInMillis(dirtyTime);
                        int dirtyDay = dirtyDate.get(Calendar.DAY_OF_YEAR);
                        // At most one alert is posted per calendar day. The time is stored only
                        // when notifyAlert really posted, so an empty alert text leaves the day
                        // open for a later try.
                        canNotify = (dirtyDay != today);
                        Logger2.debug(TAG, "Not the same day, canNotify: %s", canNotify);
                        Logger2.debug(TAG, "check alert notification status, canNotify: %s", canNotify);
                        if (canNotify && notificationHelper.notifyAlert(queryOptions.isLocated(), weatherInfo)) {
                            Logger2.debug(TAG, "alert notified finished~~~");
                            tipsPreferences.setLastAlertTime(nowCal.getTimeInMillis());
                        }
                    }
                } else if ("com.bravimex.weather.tips.ACTION_SMART_FORECAST".equals(action)) {
                    if (force) {
                        notificationHelper.notifyForecast(queryOptions.isLocated(), weatherInfo);
                    } else {
                        // The interval comes from AppConfig, with two days (172,800,000 ms) as the
                        // default.
                        long forecastDurMillis = AppConfig.getNotificationDur(context, 2 * 86400000L);
                        long alertDirtyTime = tipsPreferences.getLastAlertTime();
                        long forecastDirtyTime = tipsPreferences.getLastForecastTime();
                        long spentTime = nowCal.getTimeInMillis() - forecastDirtyTime;
                        Calendar alertDirtyCal = Calendar.getInstance(Locale.getDefault());
                        alertDirtyCal.setTimeInMillis(alertDirtyTime);
                        int alertDirtyDay = alertDirtyCal.get(Calendar.DAY_OF_YEAR);
                        canNotify = false;
                        // A forecast qualifies only on a day when no alert was recorded, and only
                        // once the last forecast is older than the interval minus 30 minutes. For
                        // example, with the default, more than 47.5 hours must have passed; a
                        // stored time of 0 always passes.
                        if (alertDirtyDay != today) {
                            Logger2.debug(TAG, "FORECAST NOTIFICATION, alert not triggered");
                            if (spentTime > (forecastDurMillis - 30*60*1000)) {
                                Logger2.debug(TAG, "FORECAST NOTIFICATION, Not expired");
                                canNotify = true;
                            }
                        }
                        Calendar forecastDirtyCal = Calendar.getInstance(Locale.getDefault());
                        forecastDirtyCal.setTimeInMillis(forecastDirtyTime);
                        int forecastDirtyDay = forecastDirtyCal.get(Calendar.DAY_OF_YEAR);
                        // On Fridays a forecast is allowed once per day of year even after an
                        // alert or inside the interval.
                        if (day == Calendar.FRIDAY && today != forecastDirtyDay) {
                            canNotify = true;
                        }
                        Logger2.debug(TAG, "check forecast notification status, canNotify: %s", canNotify);
                        if (canNotify && notificationHelper.notifyForecast(queryOptions.isLocated(), weatherInfo)) {
                            Logger2.debug(TAG, "forecast notified finished~~~");
                            // Storing the post time restarts the interval that spentTime measures.
                            tipsPreferences.setLastForecastTime(nowCal.getTimeInMillis());
                        }
                    }
                }
            }
        }
        return null;
    }
}
