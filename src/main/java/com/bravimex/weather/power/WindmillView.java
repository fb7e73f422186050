/*
 * Draws a white windmill and turns its blades by moving an angle forward once per drawn frame.
 * start sets a flag and asks for a frame. Each onDraw then draws the post, blades and hub. While
 * the flag is set and the speed is positive, it adds the speed to the angle and asks for the next
 * frame, so the loop ends by itself after stop or setSpeed(0). Detaching from the window stops the
 * loop.
 */
package com.bravimex.weather.power;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A windmill drawn with a Paint: a post and three blades that turn at the speed set with
 * setSpeed (degrees per frame, from WeatherResources.getWindmillSpeed; 0 = still).
 */
public class WindmillView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path blade = new Path();
    private int speed;
    private float angle;
    private boolean running;

    public WindmillView(Context context) {
        this(context, null);
    }

    public WindmillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        // If the view is running but the loop ended at speed 0, this redraw restarts it, because
        // onDraw posts the next frame once the speed is positive again.
        invalidate();
    }

    public int getSpeed() {
        return speed;
    }

    public void start() {
        running = true;
        postInvalidateOnAnimation();
    }

    public void stop() {
        // Only clears the flag. A frame that is already posted still draws, but it posts no
        // further frame.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2;
        // The hub sits at the centre of the view's top square. For example, a view 200 wide and
        // 300 high gets its hub at (100, 100), a blade length of 90 and a hub radius of 9, with
        // the post running from the hub to the bottom edge.
        float cy = Math.min(w, h) / 2;
        float len = Math.min(w, h) / 2 * 0.9f;
        float hub = len / 10;

        // post
        paint.setStrokeWidth(hub);
        // drawLine takes its thickness from the stroke width set just above, so the post is as
        // thick as the hub radius.
        canvas.drawLine(cx, cy, cx, h, paint);

        // three blades around the hub
        canvas.save();
        // Rotating the canvas instead of the path turns all three blades together. The restore
        // below undoes this rotation and the three 120-degree turns before the hub is drawn.
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < 3; i++) {
            blade.reset();
            // Each blade is a thin four-sided shape pointing straight up from the hub. At a third
            // of its length it reaches hub to the left but only hub / 2 to the right.
            blade.moveTo(cx, cy);
            blade.lineTo(cx - hub, cy - len / 3);
            blade.lineTo(cx, cy - len);
            blade.lineTo(cx + hub / 2, cy - len / 3);
            blade.close();
            canvas.drawPath(blade, paint);
            canvas.rotate(120, cx, cy);
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, hub, paint);

        if (running && speed > 0) {
            // The modulo keeps the angle below 360: an angle of 350 plus a speed of 15 gives 5.
            angle = (angle + speed) % 360;
            postInvalidateOnAnimation();
        }
    }
}
