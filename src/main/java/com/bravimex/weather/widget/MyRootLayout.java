/*
 * Lets a RelativeLayout take mostly horizontal swipes away from its children and pass them to an
 * optional GestureDetector. onInterceptTouchEvent records the down point and decides when to take
 * over the event stream. Once it returns true, the rest of the gesture comes to onTouchEvent,
 * which forwards only events far enough from the down point. Both methods share the down point and
 * the intercepting flag. Nothing is intercepted until setGestureDetector has supplied a detector.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * @Description: 仅当水平滑动大于5dp且水平方向手势至少4倍于竖直方向手势滑动距离，才拦截手势；
 * 水平滑动大于100dp时才把手势交给GestureDetector
 */
public class MyRootLayout extends RelativeLayout {

    private GestureDetector gestureDetector;
    private boolean intercepting = false;
    private float downX, downY;
    private int gestureThresholdPx;
    private int touchSlopPx;

    public MyRootLayout(Context context) {
        super(context);
        initThresholds(context);
    }

    public MyRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThresholds(context);
    }

    public MyRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThresholds(context);
    }

    /**
     * Converts 100dp and 5dp to pixels by truncation. At density 3.0 this gives 300px for the
     * detector threshold and 15px for the slop.
     */
    private void initThresholds(Context context) {
        float density = getResources().getDisplayMetrics().density;
        gestureThresholdPx = (int)(density * 100);
        touchSlopPx = (int)(density * 5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Up, cancel or a disabled layout ends any interception and leaves the events with the
        // children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || !isEnabled()) {
            intercepting = false;
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (null != gestureDetector) {
                    float x = ev.getX();
                    float y = ev.getY();
                    float hd = Math.abs(x - downX);
                    float vd = Math.abs(y - downY);
                    // 水平方向滑动至少4倍于垂直方向滑动才做出响应
                    if (hd > 4*vd && hd > touchSlopPx) {
                        // Example at density 3.0: a move of 20px across and 4px down passes both
                        // tests (20 > 16 and 20 > 15), so the gesture is taken over. The detector
                        // sees it only once the horizontal distance passes 300px.
                        intercepting = true;
                        // 水平方向滑动
                        if (hd > gestureThresholdPx) {
                            // 当水平方向滑动大于阈值才做出响应
                            gestureDetector.onTouchEvent(ev);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                intercepting = false;
                if (null != gestureDetector) {
                    // The down event always reaches the detector, so it has the gesture's start
                    // point even though later moves are filtered.
                    gestureDetector.onTouchEvent(ev);
                }
                break;

            default:
                break;
        }

        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (intercepting && null != gestureDetector) {
            final int action = ev.getAction();
            // 当水平方向滑动大于阈值才交给GestureDetector
            if (action == MotionEvent.ACTION_CANCEL || Math.abs(ev.getX() - downX) > gestureThresholdPx) {
                // Cancel is always passed on. An up closer than the threshold is not, so the
                // detector never sees a short swipe end.
                gestureDetector.onTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                intercepting = false;
            }
            // Consumes every event while intercepting, even the ones not forwarded, so neither the
            // children nor RelativeLayout see the rest of the swipe.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Set the gesture detector that receives the horizontal swipe gestures.
     *
     * @param g the gesture detector.
     */
    public void setGestureDetector(GestureDetector g) {
        gestureDetector = g;
    }
}
