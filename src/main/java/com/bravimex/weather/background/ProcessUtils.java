/*
 * Finds the name of the running process with a given pid in the activity manager's list. Returns
 * null when the list is unavailable or no entry matches.
 */
package com.bravimex.weather.background;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	private static final String TAG = ProcessUtils.class.getName();

	public static String getProcessName(Context context, int pid) {
    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }        
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo procInfo: runningApps) {
            if (procInfo.pid == pid) {
            	processName = procInfo.processName; 
                break;
            }
        }
        // Clearing only empties this returned list; the running processes are not affected.
        runningApps.clear();
		return processName;
	}
}
