/*
 * Draws a sun bitmap in the top-right corner beneath a light bitmap that rotates around the sun's
 * center. The light sweeps from 90 degrees down to 0 by 0.4 degrees per frame, which takes about
 * 225 frames. It fades in over the first 10 degrees and fades out over the last 10, then starts
 * again at 90. Both bitmaps are decoded pre-scaled to a target width by adjusting the decode
 * densities. pause records whether the sweep restarted within the last second, and isStatic
 * reports that flag.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weather.R;

public class SunEffect extends WeatherEffect {
    private Bitmap sunBitmap;
    private Bitmap lightBitmap;

    private int sunX;
    private int sunY;
    private int lightX;
    private int lightY;

    private int centerX;
    private int centerY;

    private float angle;
    private int alpha;
    private boolean visible = false;

    private long startTime;

    private float alphaScale;

    public SunEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadSunBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the source width without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.clear_day_center, opts);

        // The sun is scaled to 4/9 of the screen width.
        int targetWidth = (int) (screenWidth * 0.444444444444444444f);
        double bitmapScale = (double) opts.outWidth / targetWidth;
        opts.inScaled = true;
        // The decoder scales by inTargetDensity / inDensity, which works out to targetWidth /
        // outWidth. For example, a 960-wide source with a 480 target gives a scale of 2.0, so
        // inDensity is twice screenDensity and the bitmap halves to 480.
        opts.inDensity = (int) (screenDensity * bitmapScale);
        opts.inTargetDensity = screenDensity;

        opts.inJustDecodeBounds = false;
        sunBitmap = BitmapFactory.decodeResource(resources, R.drawable.clear_day_center, opts);
        // The sun sits flush with the right edge, and its top offset is half its width.
        sunX = (int) (screenWidth - sunBitmap.getWidth());
        sunY = sunBitmap.getWidth() / 2;

        // The rotation pivot is the sun's center. drawLight uses it.
        centerX = sunX + sunBitmap.getWidth() / 2;
        centerY = sunY + sunBitmap.getHeight() / 2;
    }

    private void loadLightBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, R.drawable.clear_day_light, opts);

        // The light is scaled to the full screen width.
        int targetWidth = (int) screenWidth;
        double bitmapScale = (double) opts.outWidth / targetWidth;
        opts.inScaled = true;
        opts.inDensity = (int) (screenDensity * bitmapScale);
        opts.inTargetDensity = screenDensity;

        opts.inJustDecodeBounds = false;
        lightBitmap = BitmapFactory.decodeResource(resources, R.drawable.clear_day_light, opts);
        // Centers the light over the sun. This reads sunX and sunBitmap, so loadSunBitmap must run
        // first.
        lightX = sunX - (lightBitmap.getWidth() - sunBitmap.getWidth()) / 2;
        lightY = sunY - (lightBitmap.getHeight() - sunBitmap.getHeight()) / 2;
    }

    private void drawSun(Canvas canvas, Paint paint) {
        // The sun is always drawn at 230, scaled by the overall opacity.
        paint.setAlpha((int) (230 * alphaScale));
        canvas.drawBitmap(sunBitmap, sunX, sunY, paint);
    }

    private void drawLight(Canvas canvas, Paint paint) {
        paint.setAlpha((int) (alpha * alphaScale));

        // save and restore confine the rotation to the light, so the sun drawn afterwards stays
        // upright.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.drawBitmap(lightBitmap, lightX, lightY, paint);
        canvas.restore();

        // Alpha and angle advance once per draw call, after drawing, and the next frame uses the
        // new values.
        updateAlpha();
        updateAngle();
    }

    private void updateAlpha() {
        // fade in while the angle drops from 90 to 80, fade out below 10
        if (angle <= 90 && angle >= 80) {
            // At angle 85 the alpha is (90 - 85) * 25.5, which is 127, and it rises to 255 at 80.
            alpha = (int) ((90 - angle) * 25.5f);
        }
        else if (angle > 10) {
            alpha = 255;
        }
        else if (angle > 0.4f && angle <= 10) {
            // At angle 5 the alpha is 5 * 25.5, which is 127, and it falls toward 0.
            alpha = (int) (angle * 25.5f);
        }
        else if (angle > 0 && angle <= 0.4f) {
            alpha = 0;
        }
        else if (angle <= 0) {
            alpha = 0;
        }
    }

    private void updateAngle() {
        // rotate down to 0, then restart at 90 and remember when
        if (angle > 0.4f) {
            angle -= 0.4f;
            // startTime stays 0 for the whole sweep, so pause can tell when the sweep has just
            // restarted.
            startTime = 0;
        }
        else if (angle > 0 && angle <= 0.4f) {
            angle = 0;
            startTime = 0;
        }
        else if (angle <= 0) {
            // The sweep restarts, and this is the only place a restart time is stored.
            angle = 90;
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            Paint paint = new Paint();
            // A fresh paint is fully opaque, so the overall opacity is full.
            alphaScale = paint.getAlpha() / 255f;
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // draw light
            drawLight(canvas, paint);

            // draw sun
            drawSun(canvas, paint);
        }
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // The opacity is read after the clear, and setXfermode leaves the paint alpha
            // unchanged.
            alphaScale = paint.getAlpha() / 255f;

            // draw light
            drawLight(canvas, paint);

            // draw sun
            drawSun(canvas, paint);
        }
    }

    @Override
    protected void initialize() {
        angle = 90;
        alpha = 255;
        loadSunBitmap();
        loadLightBitmap();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        // release recycles each bitmap that was loaded.
        if (sunBitmap != null) {
            sunBitmap.recycle();
        }
        if (lightBitmap != null) {
            lightBitmap.recycle();
        }
    }

    @Override
    public boolean isStatic() {
        // Reports the flag last set by pause.
        return visible;
    }

    @Override
    public void pause() {
        long now = System.currentTimeMillis();
        // visible becomes true only when pause is called within 1000 ms after a sweep restart.
        // startTime 0 means the light is mid-sweep.
        if (startTime == 0 || now < startTime || (now - startTime) > 1000) {
            visible = false;
        }
        else {
            visible = true;
        }
    }
}
