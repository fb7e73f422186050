// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the members
// the app calls, reporting what Android's LocationManager gives.
package com.baidu.location;

import android.location.Location;

/** A fix: coordinates from Android's location; the address parts stay null (no geocoding here). */
public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(Location location) {
        // Coordinates are passed on as Android gives them, without the coordinate-type conversion
        // that the Baidu SDK applies.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCountry() { return null; }
    public String getCountryCode() { return null; }
    public String getProvince() { return null; }
    public String getCity() { return null; }
    public String getCityCode() { return null; }
    public String getDistrict() { return null; }
    public String getStreet() { return null; }
    public String getStreetNumber() { return null; }
    public String getAddrStr() { return null; }
}
