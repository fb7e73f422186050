/*
 * Animates cloud bitmaps drifting sideways over a cleared canvas. initialize decodes four cloud
 * drawables and builds ten Dot records, and each Dot's type picks one of those bitmaps. On each
 * drawEffect call the canvas is wiped, every cloud is drawn, and then each cloud's x is stepped by
 * its acceleration x. A cloud that passes the screen width wraps back to the left. The coordinates
 * that are drawn are read from and written to the Dot's velocity vector. release recycles the
 * decoded bitmaps.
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
import com.bravimex.weather.ui.effect.particle.Dot;

import java.util.ArrayList;

public class CloudsEffect extends WeatherEffect {
    /**
     * Indexed by Dot.type, so the order of decoding matters: index 0 is cloud1 and index 3 is
     * cloud4.
     */
    private ArrayList<Bitmap> cloudBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Dot> clouds = new ArrayList<Dot>();

    public CloudsEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadCloudBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud1, options));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud2, options));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud3, options));
        cloudBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud4, options));
    }

    private void initClouds() {
        // The first argument is the type and must stay within 0..3, or the bitmap lookup in
        // drawClouds goes out of range.
        clouds.add(new Dot(3, 114, 95, 5));
        clouds.add(new Dot(1, 199, 83, 5));
        clouds.add(new Dot(1, 123, 275, 5));
        clouds.add(new Dot(2, 416, 79, 5));
        clouds.add(new Dot(2, 456, 291, 5));
        clouds.add(new Dot(2, 550, 163, 5));
        clouds.add(new Dot(2, 618, 47, 5));
        clouds.add(new Dot(0, 1, 156, 5));
        clouds.add(new Dot(0, 139, 214, 5));
        clouds.add(new Dot(0, 319, 258, 5));
    }

    private void drawClouds(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR wipes the previous frame to transparent. SRC_OVER is then restored so that the
        // bitmaps blend normally; without it every later draw would erase pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < clouds.size(); i++) {
            Dot p = clouds.get(i);
            // The velocity vector holds the top-left corner where the bitmap is drawn, not a
            // speed.
            canvas.drawBitmap(cloudBitmaps.get(p.type), p.getVelocity().x, p.getVelocity().y, paint);
        }
    }

    private void updateCloud(Dot p) {
        // past the right edge: move back to the left of the start position
        if (p.getVelocity().x > screenWidth) {
            // For example, a Dot whose position x is 114 restarts at 114 - 1118 = -1004, far
            // enough left to drift back in from offscreen.
            p.getVelocity().x = p.getPosition().x - 1118;
        }
        else {
            // Once the cloud has been drawn, the acceleration x is added as a per-frame step, so
            // the next frame shows it shifted.
            p.getVelocity().x += p.getAcceleration().x;
        }
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        // A null canvas skips both drawing and motion, so the clouds stay where they are until a
        // canvas arrives.
        if (canvas != null) {
            drawClouds(canvas, paint);

            for (int i = 0; i < clouds.size(); i++) {
                updateCloud(clouds.get(i));
            }
        }
    }

    @Override
    protected void initialize() {
        loadCloudBitmaps();
        initClouds();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 30;
    }

    @Override
    public void release() {
        // Only bitmaps that are not yet recycled are recycled, so calling release a second time
        // does nothing.
        if (cloudBitmaps != null && cloudBitmaps.size() > 0) {
            for (Bitmap bmp : cloudBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }
}
