/*
 * Maps the app's integer result codes to readable names and defines the text used for an invalid
 * latitude or longitude. Any code not listed, such as -2004, gives null.
 */
package com.bravimex.weather.core.service;

public class WeatherErrors {
	/**
	 * Both hold the string form of Double.MIN_VALUE, the smallest positive double, not a negative
	 * value.
	 */
	public static final String INVALID_LAT = String.valueOf(Double.MIN_VALUE);
	public static final String INVALID_LON = String.valueOf(Double.MIN_VALUE);

    /**
     * For example, 1000 gives "OK" and -1003 gives "LOCATION_UNAVAILABLE", which is the code
     * LocationFinder passes for each failure.
     */
    public static String errorName(int code) {
        String name = null;

        switch (code) {
            case 1000:
                name = "OK";
                break;
            case -1000:
                name = "UNKNOWN";
                break;
            case -1001:
                name = "CANCEL";
                break;

            case -1003:
                name = "LOCATION_UNAVAILABLE";
                break;

            case -2000:
                name = "ILLEGAL_ARGUMENT";
                break;
            case -2002:
                name = "NETWORK_ON_MAIN_THREAD";
                break;
            case -2001:
                name = "ENCODING_ERROR";
                break;
            case -2003:
                name = "PARSER_YAHOO_ERROR";
                break;

            case -2006:
                name = "NETWORK_ERROR";
                break;
        }

        return name;
    }
}
