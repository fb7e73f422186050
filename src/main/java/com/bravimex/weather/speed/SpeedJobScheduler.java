/*
 * Schedules the daily latency job for NeedSpeedService, but only on devices whose lowercased
 * Build.BRAND matches an entry of supportedBrands. register can be called repeatedly: any pending
 * job with id 4096 is cancelled before the new one is scheduled.
 */
package com.bravimex.weather.speed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bravimex.weather.core.service.util.Logger2;

import java.util.List;

public class SpeedJobScheduler {
    private static final String TAG = SpeedJobScheduler.class.getName();
    private static final String brand;
    private static final String[] supportedBrands = {"sugar", "soap"};

    static {
        // Lowercased once, so a brand such as "Sugar" matches "sugar".
        brand = Build.BRAND.toLowerCase();
    }

    public static void register(Context context) {
        Logger2.log(TAG, "register, build brands: %s", brand);

        // the speed job is only scheduled for the listed brands
        boolean valid = false;
        for (String tmp : supportedBrands) {
            if (tmp.equals(brand)) {
                valid = true;
                break;
            }
        }

        if (!valid) {
            Logger2.log(TAG, "register, do nothing, return");
            return;
        }

        Context appContext = context.getApplicationContext();
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            for (JobInfo i : jobs) {
                // Cancelling first means repeated calls leave one job with this id.
                if (i.getId() == 4096) {
                    Logger2.log(TAG, "the job scheduler has been register.");
                    scheduler.cancel(4096);
                }
            }

            // Runs every 86,400,000 ms, one day, on any network, and is marked persisted across
            // reboots.
            JobInfo info = new JobInfo.Builder(4096,
                    new ComponentName(appContext, NeedSpeedService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(86400000L)
                    .setPersisted(true)
                    .build();

            scheduler.schedule(info);
        }
    }
}
