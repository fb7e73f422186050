/*
 * Stacks a hidden progress header above a WeatherScrollView and turns a downward drag at the
 * scroll view's top into a refresh. onInterceptTouchEvent decides when a drag starts. onTouchEvent
 * moves the header by half the finger's travel and, on release past the header height, enters the
 * refreshing state and calls the listener. While refreshing, the header stays fully shown and
 * drags are not intercepted until setRefreshing(false) or onRefreshComplete hides it.
 */
package com.bravimex.weather.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravimex.weather.widget.WeatherScrollView;

/**
 * Holds a WeatherScrollView; children given in XML go into the scroll view. Pulling down while the
 * scroll view is at its top shows a progress header and calls the OnRefreshListener once the pull
 * passes the header's height; the host calls onRefreshComplete() when done.
 */
public class PullToRefreshScrollView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshScrollView view);
    }

    private final ProgressBar header;
    private final WeatherScrollView scrollView;
    private final int touchSlop;
    private final int headerHeight;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 density-independent pixels, for example 144 pixels at density 3.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(headerHeight, headerHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // A negative top margin equal to the height keeps the header just above the visible area.
        lp.topMargin = -headerHeight;
        // super.addView bypasses the override below, which would otherwise move the header into
        // the scroll view.
        super.addView(header, -1, lp);
        scrollView = new WeatherScrollView(context);
        scrollView.setFillViewport(true);
        super.addView(scrollView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView forms and layout inflation all end up in this one, so children added
        // from XML land in the scroll view.
        if (child == header || child == scrollView) {
            super.addView(child, index, params);
        } else {
            scrollView.addView(child, index, params);
        }
    }

    public WeatherScrollView getRefreshableView() {
        return scrollView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Setting true shows the header fully but does not call the listener; only a finished drag
        // does that.
        setHeaderOffset(refreshing ? headerHeight : 0);
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    private void setHeaderOffset(int offset) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Clamps the shown part to the header height: an offset of 0 gives a margin of
        // -headerHeight, and an offset of headerHeight or more gives 0.
        lp.topMargin = Math.min(offset, headerHeight) - headerHeight;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // No new drag starts while refreshing, and events reach the scroll view as usual.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the scroll view is at its top and the finger has moved
                // more than the touch slop below its down point; upward moves never count.
                if (scrollView.getScrollY() == 0 && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes over the gesture: the child gets a cancel, and later events come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Using half the travel makes the pull feel heavy. With a 144-pixel header, a 200-pixel
        // drag shows 100 pixels of it, and the finger must travel 288 pixels to refresh.
        int pulled = (int) ((ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderOffset(Math.max(pulled, 0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel never refreshes, however far the pull went.
                if (pulled >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    setHeaderOffset(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
