/*
 * Obtains a single location fix from the platform LocationManager and reports it through a
 * CityResultListener as a CityInfo holding only latitude and longitude. locate resets the attempt
 * count and calls doLocation, which prefers the network provider over GPS, sets that provider's
 * attempt limit and requests updates. The first onLocationChanged reports the fix and removes the
 * updates. When the provider goes out of service or is disabled, updates are removed and retryTask
 * is scheduled on the Handler. It calls doLocation again until the attempt limit is reached and
 * then reports failure. Every result passes 4102 first, with 1000 for success and -1003 for each
 * failure.
 */
package com.bravimex.weather.core.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.query.listener.CityResultListener;

public class LocationFinder implements LocationListener {
    private static final String TAG = LocationFinder.class.getName();

    /**
     * volatile together with the synchronized check in getInstance creates at most one instance
     * across threads. The Context from the first call is kept for the singleton's life, and
     * contexts passed later are ignored.
     */
    private static volatile LocationFinder instance = null;

    private Handler handler;
    private Runnable retryTask;
    private Context context;
    private LocationManager locationManager;
    private CityResultListener callback;
    /**
     * attempts counts doLocation calls since the last locate. maxAttempts is set by doLocation to
     * 5 for network, 3 for GPS, or 0 when neither is enabled.
     */
    private int attempts;
    private int maxAttempts;

    private LocationFinder(Context context) {
        // A no-argument Handler binds to the constructing thread's Looper, so retries run on that
        // thread. The first getInstance call must happen on a thread with a Looper, or the
        // constructor throws.
        handler = new Handler();
        retryTask = new Runnable() {
            @Override
            public void run() {
                // retry until the current provider's attempt limit is reached
                if (attempts < maxAttempts) {
                    doLocation(true);
                } else {
                    if (callback != null) {
                        callback.onResult(4102, -1003, "located failed", null);
                    }
                }
            }
        };
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        maxAttempts = 0;
        attempts = 0;
    }

    public static LocationFinder getInstance(Context ctx) {
        if (null == instance) {
            synchronized (LocationFinder.class) {
                if (null == instance) {
                    instance = new LocationFinder(ctx);
                }
            }
        }

        return instance;
    }

    /**
     * Resetting attempts gives each locate call a fresh retry budget. Retries from retryTask call
     * doLocation directly and keep counting. Call setCallback first, because every report is
     * skipped while the callback is null.
     */
    public void locate(boolean force) {
        attempts = 0;
        doLocation(force);
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    public void setCallback(CityResultListener listener) {
        this.callback = listener;
    }

    /**
     * attempts is incremented before the provider is chosen. With network enabled, the first call
     * leaves attempts at 1 and the limit at 5, and retryTask retries only while attempts is below
     * 5, so doLocation runs at most 5 times per locate.
     */
    private void doLocation(boolean force) {
        String provider = null;
        attempts++;
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (networkEnabled) {
            Logger2.logFormatted(TAG, "[doLocation]provider = NETWORK_PROVIDER");
            provider = LocationManager.NETWORK_PROVIDER;
            maxAttempts = 5;
        } else if (gpsEnabled) {
            provider = LocationManager.GPS_PROVIDER;
            Logger2.logFormatted(TAG, "[doLocation]provider = GPS_PROVIDER");
            maxAttempts = 3;
        } else {
            Logger2.logFormatted(TAG, "[doLocation]both NETWORK_PROVIDER and GPS_PROVIDER cannot enabled!");
            maxAttempts = 0;
            if (callback != null) {
                callback.onResult(4102, -1003, "provider is null", null);
            }
        }

        if (provider != null) {
            try {
                // Asks for updates at least 60000 ms and 200 m apart. Without location permission
                // this throws SecurityException, which is reported like any other failure.
                locationManager.requestLocationUpdates(provider, 60000L, 200.0F, this);
                Logger2.logFormatted(TAG, "requestLocationUpdates~~~");
            } catch (SecurityException se) {
                se.printStackTrace();
                if (callback != null) {
                    callback.onResult(4102, -1003, "located failed", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(4102, -1003, "located failed", null);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger2.logFormatted(TAG, "[onLocationChanged]lat:%f, long:%f, provider:%s, ", location.getLatitude(), location.getLongitude(), location.getProvider());
        if (callback != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            CityInfo cInfo = null;

            int rc;
            String message;

            if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE) {
                rc = 1000;
                message = "OK";
                cInfo = new CityInfo();
                cInfo.setLatitude(String.valueOf(lat));
                cInfo.setLongitude(String.valueOf(lon));
            } else {
                rc = -1003;
                message = "Latitude and longitude value is incorrect";
            }
            callback.onResult(4102, rc, message, cInfo);
        }

        // Runs whether or not a callback is set, so any fix ends the request.
        stopUpdates();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Logger2.logFormatted(TAG, "[onStatusChanged]provider:%s, status:%d", s, i);
        // Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE schedule a retry; any other status is
        // ignored.
        switch (i) {
            case LocationProvider.OUT_OF_SERVICE:
            case LocationProvider.TEMPORARILY_UNAVAILABLE:

                handler.postDelayed(retryTask, 1800000L); // retry in 30 minutes
                this.stopUpdates();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProviderEnabled(String s) {
        Logger2.logFormatted(TAG, "[onProviderEnabled]provider:%s", s);

    }

    @Override
    public void onProviderDisabled(String s) {
        Logger2.logFormatted(TAG, "[onProviderDisabled]provider:%s", s);
        // The delayed retry rechecks which providers are enabled, so it can switch to GPS. It
        // compares against whatever limit the previous doLocation set.
        handler.postDelayed(retryTask, 1800000L); // retry in 30 minutes
        this.stopUpdates();
    }
}
