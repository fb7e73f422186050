/*
 * A ScrollView that reports scroll changes to a single ScrollListener and never scrolls by itself
 * to reveal a focused child. It can also animate to a position over a chosen duration using its
 * own Scroller. The timed scroll runs through computeScroll, which moves the view to the
 * Scroller's current point on each draw until the animation finishes.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.bravimex.weather.ui.scroll.ScrollListener;

public class WeatherScrollView extends ScrollView {

    private ScrollListener listener;
    private Scroller scroller;

    public WeatherScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // 禁止子View获取焦点时自动滚动
        return 0;
    }


    public void setScrollViewListener(ScrollListener scrollListener) {
        // Only the first non-null listener is kept. Later calls, including ones passing null, are
        // ignored.
        if (this.listener == null && scrollListener != null) this.listener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void smoothScrollTo(int x, int y, int duration) {
        int startX = getScrollX();
        int startY = getScrollY();

        // Turns the absolute target into deltas; going from scrollY 200 to 500 gives dy 300.
        startSmoothScroll(x - startX, y - startY, duration);
    }

    public void startSmoothScroll(int dx, int dy, int duration) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requests another frame so computeScroll runs again until computeScrollOffset returns
            // false.
            postInvalidate();
        }
        super.computeScroll();
    }
}
