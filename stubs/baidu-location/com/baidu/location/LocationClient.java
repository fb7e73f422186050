// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the members
// the app calls, reporting what Android's LocationManager gives.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Between start and stop, reports the last known location of the enabled providers at once and
 * each new location the providers give (every scan span) to the registered listeners, on the main
 * thread. Without a location, or without permission, it reports nothing.
 */
public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                // A scan span below 1000 ms still gets repeated updates here, with 0 meaning as
                // often as providers report; the Baidu SDK locates only once for such spans.
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                        androidListener, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            // no location permission: nothing to report
        }
        // Without permission or a known fix nothing is posted, whereas the Baidu SDK reports a
        // location whose type gives the error.
        if (last != null) {
            final Location fix = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(fix);
                }
            });
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(androidListener);
    }

    private void report(Location location) {
        if (!started) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
