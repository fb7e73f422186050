/*
 * Turns the alert text or the solar-radiation text of a WeatherInfo into a system notification
 * that opens DetailActivity when tapped. notifyAlert and notifyForecast each fill a
 * NotificationInfo with the text as title, their icons, the city name and the source type. Each
 * posts only when its text is non-empty and returns whether it posted. postNotification builds the
 * PendingIntent and the Notification.Builder from that holder. Both methods post under id 1003, so
 * a later notification replaces an earlier one that is still shown.
 */
package com.bravimex.weather.tips;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravimex.weather.DetailActivity;
import com.bravimex.weather.R;
import com.bravimex.weather.background.BitmapUtils;
import com.bravimex.weather.core.model.WeatherInfo;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getName();

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns false and posts nothing when alertText is null or empty; getCondition() is
     * dereferenced without a check, so a null condition throws.
     */
    public boolean notifyAlert(boolean stackable, WeatherInfo weatherInfo) {
        String text = weatherInfo.getCondition().alertText;
        boolean findText = false;

        if (!TextUtils.isEmpty(text)) {
            findText = true;
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setTitle(text);
            notificationInfo.setTitleRes(R.drawable.ic_notification_smart_alert);
            notificationInfo.setSmallIcon(R.drawable.ic_notification_smart_alert);
            notificationInfo.setIconSize(R.drawable.notification_warning_bg);

            notificationInfo.setContentText(weatherInfo.getCityName());
            notificationInfo.setStackable(stackable);
            // The source type fills the cityId slot and reaches DetailActivity as the
            // notification_city_id extra.
            notificationInfo.setCityId(weatherInfo.getSourceType());
            postNotification(1003, notificationInfo);
        }
        return findText;
    }

    /**
     * Mirrors notifyAlert, keyed on solarRadiation, with the forecast icon and the prompt
     * background.
     */
    public boolean notifyForecast(boolean stackable, WeatherInfo weatherInfo) {
        String text = weatherInfo.getCondition().solarRadiation;
        boolean findText = false;

        if (!TextUtils.isEmpty(text)) {
            findText = true;
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.setTitle(text);
            notificationInfo.setTitleRes(R.drawable.ic_notification_smart_forecast);
            notificationInfo.setSmallIcon(R.drawable.ic_notification_smart_forecast);
            notificationInfo.setIconSize(R.drawable.notification_prompt_bg);

            notificationInfo.setContentText(weatherInfo.getCityName());
            notificationInfo.setStackable(stackable);
            notificationInfo.setCityId(weatherInfo.getSourceType());
            postNotification(1003, notificationInfo);
        }
        return findText;
    }

    private void postNotification(int notificationId, NotificationInfo notificationInfo) {
        Intent contentIntent = new Intent(context, DetailActivity.class);
        contentIntent.putExtra("notification", true);
        contentIntent.putExtra("notification_city_id", notificationInfo.getCityId());
        contentIntent.putExtra("notification_time", System.currentTimeMillis());
        // NEW_TASK lets the activity start from a non-Activity context such as a receiver's;
        // CLEAR_TOP removes activities above an existing DetailActivity.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id also serves as the request code. With FLAG_UPDATE_CURRENT, a later
        // post overwrites the extras of the matching PendingIntent, so the city and time reflect
        // the newest notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = null;
        if (notificationInfo.getIconRes() == 0) {
            title = notificationInfo.getTitle();
        } else {
            title = context.getString(notificationInfo.getIconRes());
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(notificationInfo.getSmallIcon());
        // BitmapUtils builds the large icon from the small icon resource, the background drawable
        // kept in iconSize and the colour value 0xFFFFFFFF.
        builder.setLargeIcon(BitmapUtils.createNotificationIcon(
                context,
                notificationInfo.getSmallIcon(),
                notificationInfo.getIconSize(),
                0xFFFFFFFF));
        builder.setTicker(title);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(notificationInfo.getContentText());
        builder.setContentIntent(pendingIntent);

        Bundle bundle = new Bundle();
        bundle.putBoolean("stackable", true);
        builder.setExtras(bundle);
        notificationManager.notify(notificationId, builder.build());
    }
}
