/*
 * Repeats a shake animation on a text view. applyTypeface posts shakeRunnable, the runnable starts
 * the animation, and onAnimationEnd posts it again one second later while the view is attached.
 * shakePending records that shaking was requested, so reattaching restarts the loop and detaching
 * removes any queued run.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravimex.weather.R;

/**
 * @Description: AppIndicator１秒抖1次，一直抖动
 *
 */

public class ShakeTextView extends FontTextView implements Animation.AnimationListener {

    private Animation shakeAnimation;
    private boolean shakePending = false;
    private boolean attached = false;

    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(shakeAnimation);
        }
    };

    public ShakeTextView(Context context) {
        super(context);
    }

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (shakePending) {
            applyTypeface();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (shakePending) {
            removeCallbacks(shakeRunnable);
        }
    }

    public void applyTypeface() {
        shakePending = true;
        if (shakeAnimation == null) {
            // The animation is loaded and given this listener once, then reused for every shake.
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ads_button_shake);
            shakeAnimation.setAnimationListener(this);
        }
        // Removing first keeps at most one run queued, so repeated calls do not start parallel
        // loops.
        removeCallbacks(shakeRunnable);
        post(shakeRunnable);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After detaching, the loop is not reposted; it resumes only through onAttachedToWindow.
        if (attached) {
            postDelayed(shakeRunnable, 1000);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
