/*
 * Draws one column of a temperature forecast chart. The current high and low appear as labelled
 * dots at the horizontal centre, with segments running to the previous and next values at the left
 * and right edges; right-to-left locales mirror this. setData supplies three-value arrays plus the
 * column's position and the column count, which decide whether the outer segments are drawn.
 * setRange supplies the temperature range that maps values to heights. Paints and font metrics are
 * built once, and their alpha is reset on every draw.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.Locale;

public class ForecastLineView extends View {
    // UI
    private int chartHeight = 80;
    private int minGap = 16;
    private int textColor = Color.WHITE;
    private int lowColor = R.color.forecast_low_color;
    private int lineWidth = getResources().getDimensionPixelSize(R.dimen.weather_line_chart_width_size);
    private int pointRadius = getResources().getDimensionPixelSize(R.dimen.weather_line_chart_point_size);

    // Text
    private int verticalPadding = 8;
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;

    // Item
    private float[] highTemps;
    /**
     * Index 1 of both arrays is always read; index 0 is read only when position is not 0, and
     * index 2 only when position is not count - 1.
     */
    private float[] lowTemps;
    private int position;
    private int count;
    private int highlight = 1; // <0: all dimmed, >0: all opaque, 0: previous segments dimmed
    /**
     * Previous and next segments have separate paints so the highlight mode can dim one side while
     * the other stays opaque; fillPaint draws both dots.
     */
    private Paint fillPaint;
    private Paint lowPrevPaint;
    private Paint lowNextPaint;
    private Paint highPrevPaint;
    private Paint highNextPaint;

    // Range
    private int minTemp;
    private int maxTemp;

    private Context context;

    public ForecastLineView(Context context){
        this(context, null);
    }

    public ForecastLineView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ForecastLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both steps run before the first measure, which needs chartHeight and fontMetrics.
        readAttributes(context, attrs, defStyle);
        this.context = context;
        initPaints(context);
    }

    /**
     * Stores the arrays by reference; position 0 drops the previous segments, and position count -
     * 1 drops the next ones.
     */
    public void setData(float[] highTemps, float[] lowTemps, int position, int count, int highlight){
        this.highTemps = highTemps;
        this.lowTemps = lowTemps;
        this.position = position;
        this.count = count;
        this.highlight = highlight;
        invalidate();
    }

    public void setRange(int minTemp, int maxTemp){
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        invalidate();
    }

    private void initPaints(Context context){
        // Text
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weather_line_chart_text_size));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        // The typeface is set before getFontMetrics so the cached metrics match the font used for
        // the labels.
        setRobotoLightTypeface(textPaint);
        fontMetrics = textPaint.getFontMetrics();

        // Line
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(textColor);

        lowPrevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowPrevPaint.setStyle(Paint.Style.STROKE);
        lowPrevPaint.setStrokeWidth(lineWidth);
        lowPrevPaint.setAntiAlias(true);
        lowPrevPaint.setColor(textColor);

        lowNextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowNextPaint.setStyle(Paint.Style.STROKE);
        lowNextPaint.setStrokeWidth(lineWidth);
        lowNextPaint.setAntiAlias(true);
        lowNextPaint.setColor(textColor);

        highPrevPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highPrevPaint.setStyle(Paint.Style.STROKE);
        highPrevPaint.setStrokeWidth(lineWidth);
        highPrevPaint.setAntiAlias(true);
        // Both high-line paints take their colour from the lowColor resource id, while the low
        // lines and dots use the white text colour.
        highPrevPaint.setColor(ContextCompat.getColor(context, lowColor));

        highNextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highNextPaint.setStyle(Paint.Style.STROKE);
        highNextPaint.setStrokeWidth(lineWidth);
        highNextPaint.setAntiAlias(true);
        highNextPaint.setColor(ContextCompat.getColor(context, lowColor));
    }

    private void setRobotoLightTypeface(Paint paint) {
        try {
            WeatherApplication app = WeatherApplication.getInstance();
            if(app != null) {
                paint.setTypeface(app.getTypeface());
            }
        } catch (Exception e) {
            Logger2.warn("LineChart", "setRobotoLightTypeface : " + e.toString());
        }
    }

    /**
     * Replaces the 80 dp default height of the plot with the first WeatherLineView attribute in
     * pixels; without that attribute the default becomes 160 px at density 2.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle){
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WeatherLineView, defStyle, 0);
        chartHeight = (int) arr.getDimension(0, dpToPx(context, chartHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMode, widthSize, MeasureSpec.EXACTLY),
                measureSize(heightMode, heightSize, MeasureSpec.AT_MOST));
    }

    /**
     * The axis argument only tells which dimension is being sized: EXACTLY for width, AT_MOST for
     * height. An exact spec is returned unchanged, AT_MOST caps the natural size at the offered
     * size, and UNSPECIFIED returns it uncapped.
     */
    private int measureSize(int mode, int size, int axis){

        final int result;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
            return result;
        }

        if (axis == MeasureSpec.EXACTLY) {
            result = getPaddingLeft() +  getPaddingRight() + dpToPx(getContext(),60);
        }else{
            // verticalPadding is in raw pixels, not dp. With a 160 px plot, 20 px text lines, 8 px
            // padding and no view padding, the natural height is 160 + 40 + 16 = 216, cut to 200
            // if AT_MOST offers 200.
            result = chartHeight + getPaddingTop() + getPaddingBottom() + ((int) (fontMetrics.bottom - fontMetrics.top))*2+verticalPadding*2;
        }

        return mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(highTemps == null || lowTemps == null){
            return;
        }
        final int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        canvas.drawColor(Color.TRANSPARENT);
        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // Y of the bottom of the plot, leaving one text line and one padding below for the low
        // label; valueToY returns pixels above this line.
        int baseHeight = getHeight() - textHeight - verticalPadding;
        float highY = baseHeight - valueToY(highTemps[1]);
        String highText = String.valueOf((int) highTemps[1]) + "°";
        int highX = (int) (canvas.getWidth() / 2 - textPaint.measureText(highText) / 2.0f);
        // fontMetrics.top is negative, so this baseline starts the label's top just padding below
        // the high dot, placing the high label under it.
        int highYY = (int)(highY - fontMetrics.top) + verticalPadding;
        // Alpha is set on every draw because the paints are fields that keep their last values;
        // 127 is about half opacity.
        if (highlight < 0) {
            textPaint.setAlpha(127);
            highPrevPaint.setAlpha(127);
            highNextPaint.setAlpha(127);
            fillPaint.setAlpha(127);
            lowPrevPaint.setAlpha(127);
            lowNextPaint.setAlpha(127);
        } else if (highlight > 0) {
            textPaint.setAlpha(255);
            highPrevPaint.setAlpha(255);
            highNextPaint.setAlpha(255);
            fillPaint.setAlpha(255);
            lowPrevPaint.setAlpha(255);
            lowNextPaint.setAlpha(255);
        } else {
            textPaint.setAlpha(255);
            highPrevPaint.setAlpha(127);
            highNextPaint.setAlpha(255);
            fillPaint.setAlpha(255);
            lowPrevPaint.setAlpha(127);
            lowNextPaint.setAlpha(255);
        }

        canvas.drawText(highText, highX, highYY, textPaint);

        /*draw high line*/
        if(position != 0) {
            // Left to right, the previous segment runs from the left edge at the previous value to
            // the centre dot; right to left, it runs to the right edge instead.
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float halfHighY = baseHeight - valueToY(highTemps[0]);
                canvas.drawLine(0, halfHighY, getWidth() / 2, highY, highPrevPaint);
            }else{
                float halfHighY = baseHeight - valueToY(highTemps[0]);
                canvas.drawLine(getWidth() / 2, highY, getWidth(), halfHighY, highPrevPaint);
            }
        }
        if(position != (count - 1)) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float halfHighY = baseHeight - valueToY(highTemps[2]);
                canvas.drawLine(getWidth() / 2, highY, getWidth(), halfHighY, highNextPaint);
            }else{
                float halfHighY = baseHeight - valueToY(highTemps[2]);
                canvas.drawLine(0, halfHighY, getWidth() / 2, highY, highNextPaint);
            }
        }
        canvas.drawCircle(getWidth() / 2, highY, pointRadius, fillPaint);

        float lowY = baseHeight - valueToY(lowTemps[1]);
        String lowText = String.valueOf((int) lowTemps[1]) + "°";
        // The baseline is the low dot's Y minus the font's bottom and the padding, so the low
        // label sits just above its dot.
        canvas.drawText(lowText, (int) (canvas.getWidth() / 2 - textPaint.measureText(lowText) / 2.0f), (int)(lowY - fontMetrics.bottom) - verticalPadding, textPaint);

        /*draw low line*/
        if(position != 0) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float halfLowY = baseHeight - valueToY(lowTemps[0]);
                canvas.drawLine(0, halfLowY, getWidth() / 2, lowY, lowPrevPaint);
            }else{
                float halfLowY = baseHeight - valueToY(lowTemps[0]);
                canvas.drawLine(getWidth() / 2, lowY, getWidth(), halfLowY, lowPrevPaint);
            }
        }
        if(position != (count - 1)) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float halfLowY = baseHeight - valueToY(lowTemps[2]);
                canvas.drawLine(getWidth() / 2, lowY, getWidth(), halfLowY, lowNextPaint);
            }else{
                float halfLowY = baseHeight - valueToY(lowTemps[2]);
                canvas.drawLine(0, halfLowY, getWidth() / 2, lowY, lowNextPaint);
            }
        }
        canvas.drawCircle(getWidth() / 2, lowY, pointRadius, fillPaint);
    }

    /**
     * Scales the value's distance from minTemp over the range into the plot height, which is the
     * view height less two text lines and two paddings. For a 216 px view, 20 px text and 8 px
     * padding, the plot is 160 px; with a range of 10 to 20, a value of 15 gives 80, drawn at y
     * 188 - 80 = 108.
     */
    private float valueToY(float temp){
        float currTemDistance = temp - minTemp;
        float temDistance = maxTemp - minTemp;
        // A zero range becomes 1 so the division cannot fail; a value equal to the bounds then
        // sits on the bottom line.
        if(temDistance == 0.0f){
            temDistance = 1.0f;
        }
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float baseHeight = getHeight() - textHeight*2 - verticalPadding*2;
        Logger2.debug("LineChart", "currTemDistance:"+currTemDistance);
        Logger2.debug("LineChart", "temDistance:"+temDistance);
        return 1.0f * (baseHeight * currTemDistance) / temDistance;
    }

    /**
     * Uses the display density and truncates; 60 dp at density 1.5 gives 90 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
        return px;
    }
}
