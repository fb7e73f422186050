/*
 * Receives a weather query's task id, result code, message and WeatherInfo.
 */
package com.bravimex.weather.core.service.query.listener;

import com.bravimex.weather.core.model.WeatherInfo;

/**
 * query weather data listener
 */
public interface WeatherResultListener {

    void onResult(int taskId, int code, String msg, WeatherInfo data);
}
