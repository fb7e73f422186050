/*
 * Draws a dashed upper semicircle as the day's sun path, with a horizon line under it. When
 * sunrise falls on the current day, it also draws the part of the path already travelled and a sun
 * marker. The times arrive through setSunrise, setSunset and setCurrentTime as epoch milliseconds
 * and are read only in onDraw. There they become a horizontal position along the diameter and then
 * a point on the circle. initAttributes fixes all sizes at construction, and onMeasure reports
 * only the upper half's bounding box.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description: 日出了、日落了、日照时间显示布局
 *
 */

public class SunriseView extends View {

    private static final String TAG = SunriseView.class.getName();
    private long sunriseTime = 0;
    private long sunsetTime = 0;

    // 绘制属性
    private int radius;
    private float strokeWidth;

    private int paddingX;
    private int paddingY;

    private RectF sunriseBounds;
    private RectF arcBounds;

    private Paint arcPaint = new Paint();
    private Paint linePaint = new Paint();
    private Path arcPath = new Path();
    private Paint sunPaint = new Paint();


    private long currentTime;
    private int dashColor;
    private PathEffect dashEffect;
    private boolean smoothTo = false;

    private int arcColor;
    private static final int defaultDashColor = Color.argb(32, 255, 255, 255);
    private static final int horizonLineColor = Color.argb(51, 255, 255, 255);
    private static final int defaultArcColor = Color.argb(255, 255, 255, 255);
    private static final int sunColor = Color.argb(255, 255, 255, 255);

    /**
     * Starts as the device's zone. onDraw falls back to the default zone if this is later set to
     * null or empty.
     */
    private String timeZoneId = Calendar.getInstance().getTimeZone().getID();

    public SunriseView(Context context) {
        this(context, null);
    }

    public SunriseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SunriseView, defStyleAttr, 0);
        // Attributes are read by position: 0 is the radius (default 300dp), 1 the arc color, 2 the
        // stroke width (default 2dp) and 3 the dash color.
        radius = array.getDimensionPixelSize(0, (int)dpToPx(context, 300));
        dashColor = array.getColor(3, defaultDashColor);
        arcColor = array.getColor(1, defaultArcColor);
        strokeWidth = array.getDimensionPixelSize(2, (int)dpToPx(context,2));
        array.recycle();

        paddingX = (int)dpToPx(context, 16);
        paddingY = (int)dpToPx(context, 16);

        float size = dpToPx(context, 3);
        // Dashes and gaps are 3dp each (9px at density 3.0), with a phase of 1px.
        dashEffect = new DashPathEffect(new float[]{size, size, size, size}, 1);

        // sunriseBounds is the whole square including padding. arcBounds is the circle's square
        // inset by half the padding on each side; radius 300 with 16px padding gives 0..616 and
        // 8..608.
        sunriseBounds = new RectF(0, 0, radius*2+paddingX, radius*2+paddingY);
        arcBounds = new RectF(paddingX/2, paddingY/2, radius*2+paddingX/2, radius*2+paddingY/2);
    }

    public void setSunrise(long time) {
        this.sunriseTime = time;
    }

    public long getSunrise() {
        return this.sunriseTime;
    }

    public void setSunset(long time) {
        this.sunsetTime = time;
    }

    public long getSunset() {
        return this.sunsetTime;
    }

    public void setCurrentTime(long time) {
        this.currentTime = time;
    }

    public void setSmoothTo(boolean smooth) {
        this.smoothTo = smooth;
    }

    /**
     * 设置要绘制的时区
     * @param timeZoneId 时区的id字符串
     */
    public void setTimeZone(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger2.log(TAG, "onDraw");
        super.onDraw(canvas);

        if (currentTime <= 0) {
            // The fallback time is stored in the field, so later draws keep using it until
            // setCurrentTime supplies another.
            currentTime = System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(timeZoneId)) {
            timeZoneId = TimeZone.getDefault().getID();
        }

        // The sunrise calendar and the current time both use timeZoneId.
        Calendar sunriseCal = Calendar.getInstance(Locale.getDefault());
        sunriseCal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        sunriseCal.setTimeInMillis(sunriseTime);

        Calendar nowCal = Calendar.getInstance(Locale.getDefault());
        nowCal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        nowCal.setTimeInMillis(currentTime);

        // Only the day of year is compared, so the same date in another year also counts as the
        // current day.
        int sunriseDay = sunriseCal.get(Calendar.DAY_OF_YEAR);
        int currentDay = nowCal.get(Calendar.DAY_OF_YEAR);

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(arcColor);
        arcPaint.setPathEffect(dashEffect);
        canvas.save();
        // A sweep of -180 from 0 degrees runs counterclockwise on screen through the top, so only
        // the upper half is drawn.
        canvas.drawArc(arcBounds, 0, -180, false, arcPaint);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(dashColor);
        linePaint.setColor(horizonLineColor);
        linePaint.setStrokeWidth(strokeWidth);

        // 绘制水平线
        canvas.drawLine(0, radius + paddingY / 2,
                radius*2 + paddingX, radius + paddingY / 2, linePaint);

        final int left = paddingX / 2;
        final int top = paddingY / 2;

        // unit is milliseconds per pixel across the diameter. Radius 300 with sunrise at 06:00 and
        // sunset at 18:00 gives 43,200,000 / 600 = 72,000. At 12:00 _time is 21,600,000, so _x is
        // 300, the top of the arc.
        if (sunriseDay == currentDay) {
            // 有日出有日落
            float unit = (sunsetTime - sunriseTime) / (radius*2);
            long _time = 0;

            if (currentTime > sunriseTime && currentTime < sunsetTime) {
                // 当前时间大于日出时间小于日落时间，按比例算出当前x值
                _time = currentTime - sunriseTime;
            }

            float _x;
            // Before sunrise the sun sits at the horizon's left end, and after sunset at its right
            // end.
            if (currentTime < sunriseTime) {
                _x = 0;
            } else if (currentTime > sunsetTime) {
                _x = radius*2;
            } else {
                _x = _time / unit;
            }

            // _y is the circle's height above the horizon at _x, and alpha is the angle from the
            // horizon as seen from the centre. At _x = 300 with radius 300, these are 300px and 90
            // degrees.
            float _y = (float) (Math.sqrt(Math.pow(radius, 2) - Math.pow(radius - _x, 2)));
            // 夹角弧度值
            float alpha = (float)Math.asin(_y / radius);
            float angle = (float)Math.toDegrees(alpha);

            Logger2.log(TAG, "alpha: " + alpha + ", angle:" + angle + ", _x:" + _x + ", _y:" + _y);

            // 绘制已经走过了的弧线
            if (_x > radius) {
                // Past the centre, asin gives the angle measured from the right end, so the
                // travelled sweep is 180 minus it. At _x = 450 with radius 300, _y is about 260,
                // the angle 60 and the sweep 120 degrees.
                canvas.drawArc(arcBounds, 180, 180-angle, false, linePaint);
            } else {
                canvas.drawArc(arcBounds, 180, angle, false, linePaint);
            }

            // 绘制已经走过的竖线
            arcPath.reset();
            // Outlines the travelled part as an L shape: from the horizon's left end along to _x,
            // then up to the sun.
            arcPath.moveTo(left, radius + top);
            arcPath.lineTo(left + _x, radius + top);
            arcPath.lineTo(left + _x, radius + top - _y);
            canvas.drawPath(arcPath, linePaint);

            // 绘制太阳的光芒
            float sunRadius = dpToPx(getContext(), 2);
            float rayRadius = dpToPx(getContext(), 5);
            float circleRadius = dpToPx(getContext(), 1);
            sunPaint.setAntiAlias(true);
            sunPaint.setStrokeWidth(strokeWidth);
            sunPaint.setColor(sunColor);
            sunPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(left + _x, radius + top - _y, sunRadius, sunPaint);

            sunPaint.setColor(Color.WHITE);
            sunPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(left + _x, radius + top - _y, sunRadius, sunPaint);
            sunPaint.setStyle(Paint.Style.FILL);
            // Moves the origin to the sun's centre, so each of the eight ray dots is drawn 5dp
            // below it and then rotated a further 45 degrees. The restore below undoes the
            // translate and the rotations.
            canvas.translate(left + _x, radius + top - _y);
            for (int i = 0; i < 8; i++) {
                canvas.drawCircle(0, rayRadius, circleRadius, sunPaint);
                canvas.rotate(45, 0, 0);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.log(TAG, "onMeasure");
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        int contentWidth = (int) sunriseBounds.width() + (getPaddingLeft() + getPaddingRight());
        int resultWidth = 0;
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                resultWidth = Math.min(widthMeasureSize, contentWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                resultWidth = contentWidth;
                break;
            case MeasureSpec.EXACTLY:
                resultWidth = widthMeasureSize;
                break;
        }

        // The height covers only the upper half: radius 300 with 16px padding gives 616 / 2 + 8 =
        // 316, before the view's own padding.
        int contentHeight = (int) sunriseBounds.height()/2 + paddingY/2;
        int resultHeight = 0;
        int height = contentHeight + (getPaddingTop() + getPaddingBottom());
        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                resultHeight = Math.min(heightMeasureSize, height);
                break;
            case MeasureSpec.UNSPECIFIED:
                resultHeight = contentHeight;
                break;
            case MeasureSpec.EXACTLY:
                resultHeight = heightMeasureSize;
                break;
        }

        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * Converts using the current display density, so 16dp becomes 48px at density 3.0.
     */
    private float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
