/*
 * Draws a copy of a chosen descendant pinned to the bottom strip of the visible area and keeps the
 * real view invisible until scrolling brings it to that spot. setStickView picks and hides the
 * view, and dispatchDraw paints the pinned copy over the content. onScrollChanged runs
 * updateStickyState, which clears needShowSticking once the real view reaches the strip and makes
 * it visible. Nothing in this class sets the flag back, so later setStickView calls only make the
 * given view visible.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;

public class MyScrollView extends ScrollView {
    
    private boolean needShowSticking = true;
    private float mStickyOffset = 0;
    private int stickyHeight;
    private int mStickyLeft;

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView, defStyle, 0);

        // The default strip height is 20dp rounded to the nearest pixel, e.g. 60px at density 3.0.
        int defaultHeight= (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        stickyHeight = a.getDimensionPixelSize(0, defaultHeight);

        a.recycle();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    private boolean mClipToPaddingHasBeenSet;
    private boolean mClipToPadding;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!mClipToPaddingHasBeenSet) {
            mClipToPadding = true;
        }
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        super.setClipToPadding(clipToPadding);
        mClipToPadding = clipToPadding;
        mClipToPaddingHasBeenSet = true;
    }

    private View mCurrentStickyView;

    /**
     * 设置顶部悬停的View
     * @param stickyView 悬停的View
     */
    public void setStickView(View stickyView) {
        Logger2.log("MyScrollView", "setStickView");
        // The findViewById check requires a view with that id inside this scroll view.
        // computeLeftOffset then walks up from that view to the direct child and depends on
        // finding it.
        if (null != findViewById(stickyView.getId()) && needShowSticking) {
            if (mCurrentStickyView != null && mCurrentStickyView != stickyView) {
                mCurrentStickyView.setAlpha(1.0f);
            }
            this.mCurrentStickyView = stickyView;
            mStickyOffset = 0;

            mStickyLeft = computeLeftOffset(mCurrentStickyView);
            mCurrentStickyView.setAlpha(0.0f);

            updateStickyState();
            invalidate();
        } else {
            stickyView.setAlpha(1.0f);
        }
    }

    // 计算View相对于ScrollView直接子View的左偏移
    private int computeLeftOffset(View view) {
        // Sums getLeft of the view and of each ancestor below the scroll view's only child. The
        // view must lie inside that child for the walk to reach it.
        int left = view.getLeft();

        View v = view;
        while (v.getParent() != getChildAt(0)) {
            v = (View) v.getParent();
            left += v.getLeft();
        }

        return left;
    }

    // 计算View相对于ScrollView直接子View的上偏移
    private float computeTopOffset(View view) {
        float top = view.getY();

        View v = view;
        while (v.getParent() != getChildAt(0)) {
            v = (View) v.getParent();
            top += v.getY();
        }

        return top;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Logger2.log("MyScrollView", "dispatchDraw, mNeedShowSticking:" + needShowSticking);
        // 绘制悬停View
        if (needShowSticking && null != mCurrentStickyView) {
            canvas.save();
            float top = getHeight() - stickyHeight;
            if (mClipToPadding) {
                top -= mStickyOffset;
            }
            // A zero offset is treated as not yet known, for instance when setStickView ran before
            // layout, and it is recomputed on each draw.
            if (mStickyLeft == 0) {
                mStickyLeft = computeLeftOffset(mCurrentStickyView);
            }
            // Example: with a 1000px tall view, a 60px strip and scrollY 500, the copy lands at
            // content y 940 + 500 = 1440, plus the top padding while clipping to padding.
            canvas.translate(getPaddingLeft() + mStickyLeft,
                    top + getScrollY() + mStickyOffset + (mClipToPadding ? getPaddingTop() : 0));
            canvas.clipRect(0, 0, getWidth(), stickyHeight);
            // The alpha toggle paints the copy fully opaque while the real view stays invisible in
            // its normal place.
            mCurrentStickyView.setAlpha(1.0f);
            mCurrentStickyView.draw(canvas);
            mCurrentStickyView.setAlpha(0.0f);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyState();
    }

    /**
     * 当悬停View的距离出现时隐藏View
     */
    private void updateStickyState() {
        if (needShowSticking && null != mCurrentStickyView) {
            // distance is the scrollY at which the real view's top reaches the pinned strip. A
            // view at 1500px in a 1000px tall scroll view with a 60px strip hands over at scrollY
            // 560.
            float distance = computeTopOffset(mCurrentStickyView) - getHeight() + stickyHeight;
            if (mClipToPadding) {
                distance -= mStickyOffset;
            }
            if (distance <= getScrollY()) {
                needShowSticking = false;
                mCurrentStickyView.setAlpha(1.0f);
                invalidate();
            }
        }
    }
}
