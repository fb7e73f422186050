/*
 * Hands the action of every tips broadcast, including TipsAlarmManager's forecast alarm, to a
 * non-forced SmartNotifyTask.
 */
package com.bravimex.weather.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bravimex.weather.core.service.util.Logger2;

public class TipsReceiver extends BroadcastReceiver {
    private static final String TAG = TipsReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
       Logger2.debug(TAG, "tipsdev[onReceive]action:" + intent.getAction());
       // The check runs on the thread-pool executor, so onReceive returns at once.
       new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getAction());
    }
}
