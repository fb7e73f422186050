// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the members
// the app calls, reporting what Android's LocationManager gives.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
