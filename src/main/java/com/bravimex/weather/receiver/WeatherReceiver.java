/*
 * Handles the app's broadcasts and the system's boot and connectivity broadcasts by starting
 * update or location work and by posting the current weather notification. Boot starts auto
 * update. A connectivity change to CONNECTED starts the update service or location service when
 * its last run is stale. A location result with code 1000 starts HotCityUpdateService and
 * refreshes the notification. updateNotification picks the current city, falling back to the
 * located city, and asks buildNotification to fill the notification fields, which it then posts.
 */
package com.bravimex.weather.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather.AutoUpdateService;
import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.DetailActivity;
import com.bravimex.weather.R;
import com.bravimex.weather.background.BitmapUtils;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.services.HotCityUpdateService;
import com.bravimex.weather.ui.WeatherResources;

import java.util.List;

public class WeatherReceiver extends BroadcastReceiver {
    /**
     * Used both as the PendingIntent request code and as the notification id. Because of this,
     * notify replaces the same notification and cancel removes it.
     */
    public static int requestCode = 10000;

    private String notificationText;
    private int notificationIcon = R.drawable.weather_null;
    private int notificationColor = 0;
    /**
     * Set by buildNotification and read right after it in updateNotification; the icon, color and
     * text fields are intermediate values for the same build.
     */
    private Notification notification = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.log("WeatherReceiver", "WeatherReceiver: action = " + action);
        if (action.equals("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST")) {
            updateNotification(context);
        } else if (action.equals("com.bravimex.weather2.WIFI_ONLY_BROADCAST")
                || action.equals("com.bravimex.weather2.AUTO_UPDATE_BROADCAST")) {
            // no action for these broadcasts
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            CommonUtils.startAutoUpdate(context);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only a CONNECTED state triggers work; CONNECTING and DISCONNECTED are only
                // logged.
                NetworkInfo.State state = ((NetworkInfo) bundle.get("networkInfo")).getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    Logger2.log("WeatherReceiver", "Network: CONNECTED");
                    // The threshold is 3,540,000 ms, or 59 minutes. For example, a last update 60
                    // minutes ago gives 3,600,000, which starts the service. This difference is
                    // not wrapped in abs, so a stored time in the future never triggers it.
                    if (System.currentTimeMillis() - CommonUtils.getUpdateTime(context) >= 3540000L) {
                        Logger2.logMessage("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startAutoUpdateService");
                        startAutoUpdateService(context);
                    }

                    // abs makes a stored location time in the future count as stale too. For
                    // example, a time 60 minutes ahead gives 3,600,000 ≥ 3,540,000.
                    long dur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));

                    Logger2.log("WeatherReceiver", "Network: CONNECTED, locationDur:" + dur);
                    if (dur >= 3540000L) {
                        Logger2.logMessage("[WeatherReceiver.onReceive], CONNECTIVITY_ACTION, before startLocationService");
                        CommonUtils.startLocationService(context);
                    }
                } else if (state == NetworkInfo.State.CONNECTING) {
                    Logger2.log("WeatherReceiver", "Network: CONNECTING");
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    Logger2.log("WeatherReceiver", "Network: DISCONNECTED");
                }
            }
        } else if (action.equals("com.bravimex.weather2.LOCATION_UPDATED_BROADCAST")) {
            if (intent.hasExtra("extra_located_code")) {
                // The -1000 default cannot equal 1000, so only an explicit code of 1000 triggers
                // the refresh.
                int locatedId = intent.getIntExtra("extra_located_code", -1000);
                if (locatedId == 1000) {
                    context.startService(new Intent(context, HotCityUpdateService.class));
                    updateNotification(context);
                }
            }
        }
    }

    private void startAutoUpdateService(Context context) {
        context.startService(new Intent(context, AutoUpdateService.class));
    }

    private void updateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (isNotificationEnabled(context)) {
            Intent detailIntent = new Intent(context, DetailActivity.class);
            detailIntent.putExtra("notification", true);
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP reuses an
            // existing DetailActivity in the task instead of stacking a new one.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras
            // with the latest ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, detailIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            CityWeatherManager cityWeatherManager = CityWeatherManager.getInstance();
            QueryOptions cityOption = cityWeatherManager.getCurrentCity();
            if (cityOption == null) {
                cityOption = cityWeatherManager.getLocatedCity();
            }
            // When no city or no cached weather exists, nothing is posted and any earlier
            // notification stays as it was.
            if (cityOption != null) {
                String cityId = cityOption.getCityId();
                Logger2.log("WeatherReceiver", "updateNotification: currentCityID = " + cityId);
                WeatherInfo weatherInfo = cityWeatherManager.getWeatherInfo(cityId);
                if (weatherInfo != null) {
                    buildNotification(context, weatherInfo, pendingIntent);
                    notificationManager.notify(requestCode, notification);
                }
            }
        } else {
            // A disabled setting removes the notification posted under the shared id.
            notificationManager.cancel(requestCode);
        }
    }

    private void buildNotification(Context context, WeatherInfo weatherInfo, PendingIntent pendingIntent) {
        Resources resources = context.getResources();
        String degree = context.getString(R.string.unit_degree);
        String defaultCityName = resources.getString(R.string.default_city_name);
        String defaultTemp = resources.getString(R.string.default_city_temp) + degree;
        String defaultTempRange = resources.getString(R.string.default_city_temp_range) + degree;
        String updateTimeText = resources.getString(R.string.update_time, "--");
        WeatherResources weatherResources = WeatherResources.getInstance();
        int weatherCode = 0;
        if (weatherInfo != null) {
            // Integer.valueOf throws NumberFormatException if accCode is not numeric, and that
            // exception is not caught here. The code also picks the icon and color below.
            weatherCode = Integer.valueOf(weatherInfo.getCondition().accCode);
            String weatherDescription;
            if (!TextUtils.isEmpty(weatherInfo.getCondition().phrase)) {
                weatherDescription = weatherInfo.getCondition().phrase;
            } else {
                weatherDescription = weatherResources.getWeatherDescription(weatherCode);
            }
            String realtimeHigh;
            String realtimeLow;
            String updateTimeFormat;
            String updateTime;
            defaultCityName = weatherInfo.getCityName();
            defaultTemp = SettingsUtils.convertTemperature(weatherInfo.getTemperature(), context) + degree;
            realtimeHigh = "--";
            realtimeLow = "--";
            CityWeatherManager cityWeatherManager = CityWeatherManager.getInstance();
            // Only the first forecast entry supplies the range. A missing or empty low or high
            // stays "--". For example, low "10" and high missing give formatTempRange("10", "--").
            List<WeatherInfo.Forecast> forecasts = cityWeatherManager.getTodayAndTomorrowForecast(weatherInfo);
            if (forecasts.size() > 0) {
                WeatherInfo.Forecast forecast = forecasts.get(0);
                if (forecast.low != null && !forecast.low.isEmpty()) {
                    realtimeLow = SettingsUtils.convertTemperature(forecast.low, context);
                }
                if (forecast.high != null && !forecast.high.isEmpty()) {
                    realtimeHigh = SettingsUtils.convertTemperature(forecast.high, context);
                }
            }
            defaultTempRange = weatherResources.formatTempRange(realtimeLow, realtimeHigh) + degree;
            // The content line is the range plus degree unit, two spaces, then the phrase or the
            // description looked up from the code.
            defaultTempRange = defaultTempRange + "  " + weatherDescription;
            updateTime = weatherInfo.getCondition().lDate;
            if (!TextUtils.isEmpty(updateTime)) {
                updateTimeFormat = resources.getString(R.string.update_time_hour);
                // lDate is parsed as epoch milliseconds. A time on another day switches to
                // the format that includes the day.
                if (!WeatherResources.isSameDay(Long.valueOf(updateTime))) {
                    updateTimeFormat = resources.getString(R.string.update_time_day_hour);
                }
                updateTime = WeatherResources.formatDate(Long.valueOf(updateTime), updateTimeFormat);
                updateTimeText = resources.getString(R.string.publish) + ":" + updateTime;
            }
        }
        notificationText = defaultCityName + "  " + defaultTemp;
        notificationIcon = weatherResources.getNotificationIcon(weatherCode);
        // getWeatherColor returns a color resource id that is resolved here to an ARGB value for
        // the large icon.
        notificationColor = context.getResources().getColor(weatherResources.getWeatherColor(weatherCode));
        Bundle bundle = new Bundle();
        bundle.putBoolean("stackable", true);
        // The "stackable" extra is attached through setExtras. setAutoCancel removes the
        // notification when it is tapped.
        notification = new Notification.Builder(context)
                .setSmallIcon(notificationIcon)
                .setTicker(notificationText)
                .setLargeIcon(BitmapUtils.createNotificationIcon(
                        context, notificationIcon, R.drawable.notification_bg, notificationColor))
                        .setAutoCancel(true)
                        .setContentTitle(defaultCityName + "  " + defaultTemp)
                        .setContentText(defaultTempRange)
                        .setContentIntent(pendingIntent)
                        .setExtras(bundle)
                        .build();
    }

    /**
     * Reads the user's choice from the app's default SharedPreferences.
     */
    private boolean isNotificationEnabled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return SettingsUtils.isNotificationEnabled(settings);
    }
}
