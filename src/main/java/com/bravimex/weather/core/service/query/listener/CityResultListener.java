/*
 * Callback for a query that yields a single city record.
 */
package com.bravimex.weather.core.service.query.listener;

import com.bravimex.weather.core.model.CityInfo;

public interface CityResultListener {

    void onResult(int taskId, int code, String msg, CityInfo data);
}
