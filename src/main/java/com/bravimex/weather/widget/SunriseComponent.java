/*
 * Shows sunrise and sunset clock times as text and passes the same times to a SunriseView that
 * draws the sun's arc. Each time setter stores the time in the SunriseView, formats the label with
 * timeFormat and asks the arc to redraw. setTimeZone changes both the label formatter and the
 * drawing's zone. It needs to be called before the time setters, because labels already set are
 * not reformatted.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravimex.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description: 日出日落以及日照时间的组件
 *
 */

public class SunriseComponent extends LinearLayout {

    private static final String TAG = SunriseComponent.class.getName();
    private FontTextView sunriseTimeView;
    private FontTextView sunsetTimeView;
    private SunriseView sunriseView;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateTimeFormat;

    public SunriseComponent(Context context) {
        this(context, null, 0);
    }

    public SunriseComponent(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.include_more_forecast_sunrise, this);

        sunriseView = (SunriseView) findViewById(R.id.sunrise);
        sunriseTimeView = (FontTextView)findViewById(R.id.sunrise_time);
        sunsetTimeView = (FontTextView)findViewById(R.id.sunset_time);

        // HH:mm gives a 24-hour label such as 18:05. The zone is the device zone until setTimeZone
        // is called.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    /**
     * 设置日出时间
     * @param time 时间
     */
    public void setSunriseTime(long time){
        sunriseView.setSunrise(time);
        // Zero or negative times count as missing and show the no-data string, but they still
        // reach the SunriseView unchanged.
        if (time <= 0) {
            sunriseTimeView.setText(R.string.more_forecast_no_data);
        } else {
            sunriseTimeView.setText(timeFormat.format(new Date(time)));
        }
        sunriseView.invalidate();
    }

    /**
     * 设置日落时间
     * @param time 时间
     */
    public void setSunsetTime(long time){
        sunriseView.setSunset(time);
        if (time <= 0) {
            sunsetTimeView.setText(R.string.more_forecast_no_data);
        } else {
            sunsetTimeView.setText(timeFormat.format(new Date(time)));
        }
        sunriseView.invalidate();
    }

    /**
     * 以国家城市名命名的时区
     * @param timeZoneId 时区名
     */
    public void setTimeZone(String timeZoneId) {
        // TimeZone.getTimeZone falls back to GMT for an unrecognised id, so a bad id shifts the
        // labels rather than failing.
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        sunriseView.setTimeZone(timeZoneId);
    }

}
