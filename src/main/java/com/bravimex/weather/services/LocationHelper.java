/*
 * Wraps one Baidu LocationClient configured for repeated high-accuracy fixes with address,
 * location description and point-of-interest details, and with caching disabled. Callers register
 * a listener, call start to begin updates and stop to end them; start and stop check isStarted, so
 * repeated calls do nothing, and register and unregister ignore null listeners.
 */
package com.bravimex.weather.services;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient locationClient = null;
    private LocationClientOption locationOption = null;
    /**
     * Guards creation, start and stop of the client for this instance.
     */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getLocationOption());
            }
        }
    }

    /**
     * Register listener.
     *
     * @param listener Listener for located result.
     *
     * @return the result of the registration is successful,
     *         false is returned if fails.
     */
    public boolean registerListener(BDLocationListener listener) {
        // Returns false only when listener is null; otherwise registration is taken as successful.
        boolean isSuccess = false;
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * unregister the specified listener.
     *
     * @param listener listener to remove; ignored if null.
     */
    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * Built on the first call and returned as the same instance afterwards; the constructor's call
     * is what applies it to the client.
     */
    public LocationClientOption getLocationOption() {
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 3000 ms asks for a new fix every three seconds while started.
            locationOption.setScanSpan(3000);// request interval in milliseconds.
            locationOption.setTimeOut(60 * 1000);// timeout in milliseconds.
            locationOption.setIsNeedAddress(true);
            locationOption.setNeedDeviceDirect(false);
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setIsNeedLocationPoiList(true);
            locationOption.SetIgnoreCacheException(false);
            locationOption.disableCache(true);
        }
        return locationOption;
    }

    public void start() {
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }
}
