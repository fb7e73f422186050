/*
 * Receives a city-list query's task id, result code, message and cities.
 */
package com.bravimex.weather.core.service.query.listener;

import com.bravimex.weather.core.model.CityInfo;

import java.util.List;

public interface CityListListener {

    void onResult(int taskId, int code, String msg, List<CityInfo> data);
}
