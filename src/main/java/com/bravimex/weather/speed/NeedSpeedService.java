/*
 * A scheduled job that pings two candidate weather hosts in parallel and stores the faster one as
 * the network authority. onStartJob hands the work to a background DataService task, which submits
 * a PingTask per host, waits for both, picks the winner in testAddresses, saves it through
 * NetworkConfig and then reports completion with jobFinished.
 */
package com.bravimex.weather.speed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.util.concurrent.DataService;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.TaskFuture;

public class NeedSpeedService extends JobService {
    private static final String TAG = NeedSpeedService.class.getName();

    private DataService speedTester;

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (speedTester == null) {
            speedTester = new DataService();
        }

        // The DataService created above is kept in a field and reused by later runs of the job.
        speedTester.submit(new DataService.Task<Object>() {
            @Override
            public Object run(DataService.TaskContext context) {
                boolean result = testAddresses(speedTester);

                // Asks the scheduler for a retry only when both pings failed.
                jobFinished(params, !result);
                return null;
            }
        }, null, 2);

        // true tells the scheduler the work goes on in the background until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped early is not rescheduled.
        return false;
    }

    private boolean testAddresses(DataService speedTester) {
        boolean result = true;

        TaskFuture r1 = speedTester.submit(new PingTask("weather.jstinno.com"), null, 2);
        TaskFuture r2 = speedTester.submit(new PingTask("weather.loyenjoy.com"), null, 2);

        r1.await();
        r2.await();

        PingResult external = (PingResult) r1.get();
        PingResult internal = (PingResult) r2.get();

        int time = -1;
        // Default kept when both pings fail, and it is still saved below. Example: first host 45
        // ms and second 30 ms picks the second; both -1 keeps this default with time -1 and
        // returns false.
        String address = "weather.jstinno.com";

        // -1 means the ping failed; on a tie the internal address wins
        if (external.time == -1 && internal.time == -1) {
            result = false;
        } else if (internal.time != -1 && (external.time == -1 || internal.time <= external.time)) {
            time = internal.time;
            address = internal.address;
        } else {
            time = external.time;
            address = external.address;
        }

        Logger2.log(TAG, "NeedSpeed ===> external address: %s, time: %d", external.address, external.time);
        Logger2.log(TAG, "NeedSpeed ===> internal address: %s, time: %d", internal.address, internal.time);
        Logger2.log(TAG, "NeedSpeed ===> best address: %s, time: %d", address, time);

        NetworkConfig.getInstance().setAuthority(address);
        NetworkConfig.getInstance().save();

        return result;
    }
}
