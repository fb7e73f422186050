package com.bravimex.weather.wallpaper.storage;

public interface DbTask extends Runnable {
}
