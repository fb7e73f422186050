/*
 * Turns a weather response for one location into a WeatherInfo and hands the outcome to a
 * listener. BaseQueryTask.run fetches the stream and calls parse. parse reads entries through
 * YahooParser, keeps only the first, tags it with the request's woeid parameter and fills it via
 * InfoAdapter. run then routes the result through onResult to the listener registered with
 * setListener.
 */
package com.bravimex.weather.core.service.query;

import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.InfoAdapter;
import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.forecast.WeatherData;
import com.bravimex.weather.core.service.forecast.YahooParser;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.ResultData;
import com.bravimex.weather.core.service.query.base.BaseQueryTask;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.core.service.util.Logger2;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * query weather data task implement class
 */
public class WeatherInfoTask extends BaseQueryTask<WeatherInfo> {
    private static final String TAG = WeatherInfoTask.class.getName();
    private WeatherResultListener listener;

    public WeatherInfoTask(HttpRequest request) {
        super(request);
    }

    public void setListener(WeatherResultListener listener) {
        this.listener = listener;
    }

    @Override
    public ResultData<WeatherInfo> parse(Reader reader) {
        ResultData<WeatherInfo> result = new ResultData<>();
        // Remains -1000 when the reader is null or the parser yields no entries; a null reader
        // skips parsing entirely and leaves no data set.
        result.setCode(-1000);

        if (reader != null) {
            try {
                List<WeatherData> weatherDatas = YahooParser.parseWeather(reader);
                if (weatherDatas != null && weatherDatas.size() > 0) {
                    // Only the first parsed entry is used; any further entries are ignored.
                    WeatherData weatherData = weatherDatas.get(0);

                    WeatherInfo info = new WeatherInfo();
                    // The city id is taken from the request's woeid parameter, not from the parsed
                    // response.
                    info.setCityId(request.getParam("woeid"));
                    info.setSourceType("yahoo");
                    InfoAdapter.fillWeather(info, weatherData);
                    result.setCode(1000);
                    result.setData(info);
                    result.setMessage("success!");
                }
            } catch (XmlPullParserException | IOException e) {
                result.setCode(-2003);
                result.setMessage(e.getMessage());
            } catch (CodedAccessError e) {
                // An error carrying its own code overrides the generic -2003 used for XML and I/O
                // failures.
                result.setCode(e.getCode());
                result.setMessage(e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Logger2.info(TAG, "obtain weather info finish, task: %d, code: %d, message: %s", request.getRequestCode(), result.getCode(), result.getMessage());
        return result;
    }

    @Override
    public void onResult(int taskId, int code, String msg, WeatherInfo data) {
        // Without a registered listener the result is silently discarded.
        if (listener != null) {
            listener.onResult(taskId, code, msg, data);
        }
    }
}
