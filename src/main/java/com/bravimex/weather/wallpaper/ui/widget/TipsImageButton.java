/*
 * An image button that paints a filled circle over the top-right corner of its normal drawing
 * while its tips flag is set. The flag starts true, and setShowTips changes it and asks for a
 * redraw.
 */
package com.bravimex.weather.wallpaper.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bravimex.weather.R;

public class TipsImageButton extends ImageButton{
	private boolean showTips = true;

    public TipsImageButton(Context context) {
        super(context);
    }

    public TipsImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TipsImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle's centre is inset by radius plus 5 px from the right and top edges, so its
        // rim sits 5 px inside the corner; a 10 px radius on a 100 px wide button puts the centre
        // at (85, 15).
        if (showTips) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.wallpaper_tips_color));
            float radius = getResources().getDimension(R.dimen.wallpaper_tips_radius);
            canvas.drawCircle(getWidth() - radius - 5, radius + 5, radius, paint);
        }
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        invalidate();
    }
}
