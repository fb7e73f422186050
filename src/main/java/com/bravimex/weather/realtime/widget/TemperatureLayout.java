/*
 * Shows a temperature string in a compound view built from three text views: a separate minus
 * sign, the digits, and an extra symbol view shown or hidden by the showIdot flag. A constructor
 * reads sizes, margins, color, the initial text and the symbol flag into fields, and then
 * initViews inflates the children and pushes each field through the public setters. setTempText is
 * the single parsing path for text. It turns empty or placeholder input into "--" with the default
 * typeface. Otherwise it strips a trailing degree sign, moves a leading minus into its own view
 * and switches to the clock typeface.
 */
package com.bravimex.weather.realtime.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

public class TemperatureLayout extends RelativeLayout {

    private Context context;
    private View rootView;
    private TextView tempMinusView;
    private TextView tempView;
    private TextView idotView;

    private String tempValue;
    private int tempSize;
    private int tempColor;
    private int tempMinusSize;
    private int tempMarginTop;
    private int tempMarginStart;
    private int idotSize;
    private int idotMarginTop;
    private boolean showIdot;

    public TemperatureLayout(Context context) {
        super(context);
        this.context = context;
        // Apart from the text color, fields keep their Java defaults here, so sizes and margins are
        // skipped, the symbol view is hidden and the text shows "--".
        tempColor = ContextCompat.getColor(this.context, R.color.weather_current_default_text_color);
        initViews();
    }

    public TemperatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index in styleable order. A dimension left unset reads as 0,
        // which the size and margin setters treat as "leave the layout value alone". The symbol
        // view stays visible unless the attribute is set to false.
        TypedArray arrays = this.context.obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        tempValue = arrays.getString(0);
        tempMinusSize = arrays.getDimensionPixelSize(1, 0);
        tempSize = arrays.getDimensionPixelSize(2, 0);
        idotSize = arrays.getDimensionPixelSize(3, 0);

        tempMarginTop = arrays.getDimensionPixelSize(5, 0);
        idotMarginTop = arrays.getDimensionPixelSize(6, 0);

        tempColor = arrays.getColor(4,
                ContextCompat.getColor(this.context, R.color.weather_current_default_text_color));
        tempMarginStart = arrays.getDimensionPixelSize(7, 0);
        showIdot = arrays.getBoolean(8, true);
        arrays.recycle();
        initViews();
    }

    public TemperatureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray arrays = this.context.obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        tempValue = arrays.getString(0);
        tempMinusSize = arrays.getDimensionPixelSize(1, 0);
        tempSize = arrays.getDimensionPixelSize(2, 0);
        idotSize = arrays.getDimensionPixelSize(3, 0);

        tempMarginTop = arrays.getDimensionPixelSize(5, 0);
        idotMarginTop = arrays.getDimensionPixelSize(6, 0);

        tempColor = arrays.getColor(4,
                ContextCompat.getColor(this.context, R.color.weather_current_default_text_color));
        tempMarginStart = arrays.getDimensionPixelSize(7, 0);
        showIdot = arrays.getBoolean(8, true);
        arrays.recycle();
        initViews();
    }

    /**
     * Must run after the fields are filled and before any public setter is used: setTempColor
     * dereferences the three views without null checks.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the children are added into this RelativeLayout and inflate
        // returns this view, so rootView is the layout itself.
        rootView = inflater.inflate(R.layout.layout_temperature,
                this, true);
        tempMinusView = (TextView) rootView.findViewById(R.id.tv_weather_temp_minus);
        tempView = (TextView) rootView.findViewById(R.id.tv_weather_temp);
        idotView = (TextView) rootView.findViewById(R.id.tv_weather_temp_idot);

        if (showIdot) {
            idotView.setVisibility(VISIBLE);
        } else {
            idotView.setVisibility(GONE);
        }

        setTempMinusSize(tempMinusSize);
        setTempSize(tempSize);
        setTempIdotSize(idotSize);
        setTempColor(tempColor);
        setTempMaginTop(tempMarginTop);
        setIdotMaginTop(idotMarginTop);
        setTempText(tempValue, tempMarginStart);
    }

    /**
     * A negative reading drops the start margin to 0, presumably because the separate minus view
     * then occupies the leading space. Any other numeric reading gets marginStart. For example,
     * "-5°" gives 0 and "23°" gives marginStart. Placeholder forms leave the margin untouched.
     */
    public void updateMarginStart(String temp, int marginStart) {
        if (tempView == null || isEmptyText(temp)) {
            return;
        }

        if (!temp.startsWith("--")
                && !temp.startsWith("\u00b0")
                && !temp.startsWith("-\u00b0")) {
            LayoutParams layoutParams = (LayoutParams) tempView.getLayoutParams();
            if (temp.startsWith("-")) {
                layoutParams.setMarginStart(0);
            } else {
                layoutParams.setMarginStart(marginStart);
            }
        }
    }

    /**
     * A value of 0 is skipped, so this cannot reset a margin back to zero. A non-zero value
     * replaces all four margins on both the minus and digit views with (0, top, 0, 0).
     */
    public void setTempMaginTop(int top) {
        if (tempMinusView == null || tempView == null) {
            return;
        }

        if (top != 0) {
            LayoutParams tempParam = (LayoutParams) tempView.getLayoutParams();
            tempParam.setMargins(0, top, 0, 0);
            LayoutParams minusParam = (LayoutParams) tempMinusView.getLayoutParams();
            minusParam.setMargins(0, top, 0, 0);
        }
    }

    public void setIdotMaginTop(int top) {
        if (idotView == null) {
            return;
        }
        if (top != 0) {
            LayoutParams idotParam = (LayoutParams) idotView.getLayoutParams();
            idotParam.setMargins(0, top, 0, 0);
        }
    }

    public void setTempColor(int color) {
        tempMinusView.setTextColor(color);
        tempView.setTextColor(color);
        idotView.setTextColor(color);
    }

    public void setTempValue(String temp) {
        setTempText(temp, tempMarginStart);
    }

    /**
     * Worked example: "-12°" has the trailing degree sign removed to give "-12", shows the minus
     * view, and sets "12" with the clock font. Input such as "°", "-°", "--3" or the literal
     * "null" shows "--" with the default font and hides the minus view.
     */
    public void setTempText(String temp, int marginStart) {
        if (isEmptyText(temp) || temp.startsWith("--")
                || temp.startsWith("\u00b0")
                || temp.startsWith("-\u00b0")) {
            tempMinusView.setVisibility(View.GONE);
            tempView.setText("--");
            setDefaultTempTypeface(tempView);
        } else {
            updateMarginStart(temp, marginStart);

            // Only one trailing degree sign is removed, and the degree glyph is not shown in the
            // digit view.
            if (temp.endsWith("\u00b0")) {
                temp = temp.substring(0, temp.length() - 1);
            }

            if (temp.startsWith("-")) {
                tempMinusView.setVisibility(View.VISIBLE);
                temp = temp.substring(1);
            } else {
                tempMinusView.setVisibility(View.GONE);
            }
            tempView.setText(temp);
            setTempTypeface(tempView);
         }
    }

    /**
     * Reloads the font file on every call. If it cannot be read, the error is logged and the view
     * keeps its previous typeface and bold setting.
     */
    private void setTempTypeface(TextView view) {
        try {
            view.setTypeface(Typeface.createFromFile("/system/fonts/AndroidClock.ttf"));
            view.getPaint().setFakeBoldText(true);
        } catch (Exception e){
            Logger2.logError("TemperatureLayout", "setTempTypeface : " + e.toString());
        }
    }

    /**
     * Prefers the typeface held by the application singleton and falls back to loading a system
     * font file when no instance exists.
     */
    private void setDefaultTempTypeface(TextView view) {
        try {
            WeatherApplication application = WeatherApplication.getInstance();
            if (null != application) {
                view.setTypeface(application.getTypeface());
            } else {
                view.setTypeface(Typeface.createFromFile("/system/fonts/Roboto-Light.ttf"));
            }
        } catch (Exception e){
            Logger2.logError("TemperatureLayout", "setDefaultTempTypeface : " + e.toString());
        }
    }

    /**
     * The literal string "null" counts as empty, which covers values produced by
     * string-concatenating a null.
     */
    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /**
     * Sizes are in raw pixels, and zero or negative values are ignored. The same rule applies to
     * the two size setters below.
     */
    public void setTempMinusSize(int dimen) {
        boolean isSettable = (tempMinusView != null) & (dimen > 0);
        if (isSettable) {
            tempMinusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        }
    }

    public void setTempSize(int dimen) {
        boolean isSettable = (tempView != null) & (dimen > 0);
        if (isSettable) {
            tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        }
    }

    public void setTempIdotSize(int dimen) {
        boolean isSettable = (idotView != null) & (dimen > 0);
        if (isSettable) {
            idotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        }
    }
}
