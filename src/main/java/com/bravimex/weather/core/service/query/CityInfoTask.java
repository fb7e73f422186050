/*
 * Turns a place-search response into a list of city records and hands the outcome to a listener.
 * BaseQueryTask.run fetches the stream and calls parse. parse feeds the reader to YahooParser,
 * converts each place through InfoAdapter, and records a result code and message. run then passes
 * that result to onResult, which forwards it to the listener given to setListener. The listener
 * must be set before the task runs, or the result is dropped.
 */
package com.bravimex.weather.core.service.query;

import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.service.InfoAdapter;
import com.bravimex.weather.core.service.error.CodedAccessError;
import com.bravimex.weather.core.service.forecast.PlaceInfo;
import com.bravimex.weather.core.service.forecast.YahooParser;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.ResultData;
import com.bravimex.weather.core.service.query.base.BaseQueryTask;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.core.service.util.Logger2;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CityInfoTask extends BaseQueryTask<List<CityInfo>> {
    private static final String TAG = CityInfoTask.class.getName();
    private CityListListener listener;

    public CityInfoTask(HttpRequest request) {
        super(request);
    }

    public void setListener(CityListListener listener) {
        this.listener = listener;
    }

    @Override
    public ResultData<List<CityInfo>> parse(Reader reader) {
        ResultData<List<CityInfo>> result = new ResultData<>();
        // Stays -1000 when the parser returns null or an empty list, so an empty answer is kept
        // apart from success (1000).
        result.setCode(-1000);

        int taskId = request.getRequestCode();
        try {
            List<PlaceInfo> places = YahooParser.parsePlaces(reader);
            if (places != null && places.size() > 0) {
                List<CityInfo> infos = new ArrayList<>();
                for (PlaceInfo place : places) {
                    CityInfo info = new CityInfo();
                    info.setSourceType("yahoo");
                    // Only requests with code 4100 carry a city type; it is copied from the
                    // request parameter before InfoAdapter fills the remaining fields.
                    if (taskId == 4100) {
                        info.setCityType(request.getParam("cityType"));
                    }
                    InfoAdapter.fillPlace(info, place);
                    infos.add(info);
                }

                result.setCode(1000);
                result.setData(infos);
                result.setMessage("success!");
            }
        } catch (XmlPullParserException | IOException e) {
            result.setCode(-2003);
            result.setMessage(e.getMessage());
        } catch (CodedAccessError e) {
            // Errors raised with their own code pass that code through unchanged, instead of the
            // generic -2003 used for XML and I/O failures.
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
        }

        Logger2.info(TAG, "obtain city info finish, task: %d, code: %d, message: %s", taskId, result.getCode(), result.getMessage());
        return result;
    }

    @Override
    public void onResult(int taskId, int code, String msg, List<CityInfo> data) {
        if (listener != null) {
            listener.onResult(taskId, code, msg, data);
        }
    }
}
