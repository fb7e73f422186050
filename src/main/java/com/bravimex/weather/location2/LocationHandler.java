/*
 * Process-wide singleton, created eagerly, that holds a single Listener; each setListener call
 * logs and replaces the previous one.
 */
package com.bravimex.weather.location2;

import com.bravimex.weather.core.service.util.Logger2;

public class LocationHandler {

    private static LocationHandler instance = new LocationHandler();

    private Listener listener;
    public static LocationHandler getInstance() {
        return instance;
    }

    public void setListener(Listener l) {
        Logger2.a("LocationHandler", "setListener");
        listener = l;
    }

    public static class Listener {

    }
}
