/*
 * Process-wide singleton that schedules and cancels a daily 17:00 wake-up broadcast carrying the
 * smart forecast action to TipsReceiver. scheduleForecastAlarm cancels the alarm it set earlier
 * before registering a new repeating one, so calling it again does not stack alarms.
 * cancelForecastAlarm rebuilds the same PendingIntent when its field is empty, so the cancel still
 * matches.
 */
package com.bravimex.weather.tips;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weather.core.service.util.Logger2;

import java.util.Calendar;
import java.util.Locale;

public class TipsAlarmManager {
    private static final String TAG = TipsAlarmManager.class.getName();

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static TipsAlarmManager instance = null;
    private Context context;
    private AlarmManager alarmManager;

    private PendingIntent spareAlertIntent = null;
    private PendingIntent spareForecastIntent = null;

    private PendingIntent alertIntent = null;
    private PendingIntent forecastIntent = null;

    public static TipsAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new TipsAlarmManager(context);
        }
        return instance;
    }

    private TipsAlarmManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleForecastAlarm() {
        Logger2.debug(TAG, "set smart forecast tip alarm");
        if (forecastIntent != null) {
            alarmManager.cancel(forecastIntent);
        }

        Calendar forecastCal = Calendar.getInstance(Locale.getDefault());
        // The start is today at 17:00:00.000 even if that time has passed; AlarmManager then
        // delivers the first broadcast at once and repeats every INTERVAL_DAY.
        forecastCal.set(Calendar.HOUR_OF_DAY, 17);
        forecastCal.set(Calendar.MINUTE, 0);
        forecastCal.set(Calendar.SECOND, 0);
        forecastCal.set(Calendar.MILLISECOND, 0);

        this.forecastIntent = buildForecastIntent();
        try {
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    forecastCal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    this.forecastIntent);
        } catch (Exception e) {
            // Failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public void cancelAlertAlarm() {
        Logger2.debug(TAG, "cancel smart alert tip alarm");
        if (alertIntent != null) {
            alarmManager.cancel(alertIntent);
            alertIntent = null;
        }
    }

    public void cancelForecastAlarm() {
        Logger2.debug(TAG, "cancel smart forecast tip alarm");
        // After a process restart the field is empty; the same code and action find the alarm.
        if (forecastIntent == null) {
            forecastIntent = buildForecastIntent();
        }
        alarmManager.cancel(forecastIntent);
        forecastIntent = null;
    }

    private PendingIntent buildForecastIntent() {
        Intent intent = new Intent(context, TipsReceiver.class);
        intent.setAction("com.bravimex.weather.tips.ACTION_SMART_FORECAST");
        // Request code 4100 plus the action make this PendingIntent match any earlier one built
        // the same way, which lets cancel() find an alarm registered before the field was set.
        return PendingIntent.getBroadcast(context, 4100, intent, 0);
    }
}
