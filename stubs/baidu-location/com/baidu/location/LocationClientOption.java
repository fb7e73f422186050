// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the members
// the app calls, reporting what Android's LocationManager gives.
package com.baidu.location;

/** Request options; only the scan span (repeat interval) changes what the stand-in does. */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;

    public void setLocationMode(LocationMode mode) { }
    public void setScanSpan(int millis) { scanSpan = millis; }
    public void setTimeOut(int millis) { }
    /**
     * Ignored: unlike in the Baidu SDK, asking for the address fills no address field.
     */
    public void setIsNeedAddress(boolean need) { }
    public void setNeedDeviceDirect(boolean need) { }
    public void setLocationNotify(boolean notify) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void disableCache(boolean disable) { }
}
