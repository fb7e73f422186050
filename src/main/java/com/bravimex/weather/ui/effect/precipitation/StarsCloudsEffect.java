/*
 * Draws twinkling stars in the top half of the screen, with drifting clouds drawn over them.
 * initialize decodes four star and four cloud drawables, creates 30 Blink stars and ten cloud
 * Dots, and the type of each entry picks its bitmap. On each drawEffect call the overall opacity
 * is read from the paint, everything is drawn scaled by it, and then the stars and clouds are
 * advanced. A star whose time is up or that leaves the screen is replaced with a fresh random
 * star. Clouds wrap just as they do in CloudsEffect.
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
import com.bravimex.weather.ui.effect.particle.Blink;
import com.bravimex.weather.ui.effect.particle.Dot;

import java.util.ArrayList;
import java.util.Random;

public class StarsCloudsEffect extends WeatherEffect {
    private ArrayList<Blink> particles = new ArrayList<Blink>();
    private ArrayList<Bitmap> starBitmaps = new ArrayList<Bitmap>();
    /**
     * Static, so all instances share one generator.
     */
    private static Random random = new Random();

    private ArrayList<Bitmap> cloudBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Dot> clouds = new ArrayList<Dot>();

    /**
     * Stars spawn with y in [0, halfHeight), which keeps them in the upper half.
     */
    private float halfHeight;
    /**
     * Ratio in 0..1 taken from the paint alpha at the start of each frame. It multiplies every
     * alpha that gets drawn.
     */
    private float alphaScale;

    public StarsCloudsEffect(Context context) {
        super(context);
        initScreenMetrics();

        halfHeight = screenHeight / 2.0f;
    }

    private void loadBitmaps() {
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star1));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star2));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star3));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star4));

        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud1));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud2));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud3));
        cloudBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.cloud4));
    }

    private void initEffects() {
        // Each star gets a random type from 0 to 3, a random x across the width and a random y in
        // the upper half.
        for (int i = 0; i < 30; i++) {
            int type = random.nextInt(4);
            particles.add(new Blink(i, type, random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 0.01f, 0.01f, System.currentTimeMillis(), (long) (random.nextFloat() * 5000), true));
        }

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

    private void drawEffects(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // draw stars
        for (int i = 0; i < particles.size(); i++) {
            Blink p = particles.get(i);
            // The star's own alpha is scaled by the overall opacity. For example, alpha 200 with a
            // paint alpha of 128 gives a scale of 0.502 and an alpha of 100.
            paint.setAlpha((int) (p.getColor().alpha * alphaScale));
            canvas.drawBitmap(starBitmaps.get(p.type), p.getVelocity().x, p.getVelocity().y, paint);
        }

        // draw cloud
        paint.setAlpha((int) (0xFF * alphaScale));
        // Clouds have no alpha of their own, so they are drawn at 255 scaled only by the overall
        // opacity set just above.
        for (int i = 0; i < clouds.size(); i++) {
            Dot p = clouds.get(i);
            canvas.drawBitmap(cloudBitmaps.get(p.type), p.getVelocity().x, p.getVelocity().y, paint);
        }
    }

    private void updateCloud(Dot p) {
        // past the right edge: move back to the left of the start position
        if (p.getVelocity().x > screenWidth) {
            p.getVelocity().x = p.getPosition().x - 1118;
        }
        else {
            p.getVelocity().x += p.getAcceleration().x;
        }
    }

    private void updateParticle(Blink p) {
        // out of screen or "lifetime" over
        long now = System.currentTimeMillis();
        // Here duration acts as the spawn timestamp and endTime as the lifespan in milliseconds,
        // so the last test is true once the elapsed time exceeds the lifespan.
        if (p.getVelocity().x > screenWidth || p.getVelocity().y > screenHeight || (now - p.duration) > p.endTime) {
            particles.remove(p);
            particles.add(new Blink(p.startTime, random.nextInt(4), random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 0.01f, 0.01f, System.currentTimeMillis(), (long) (random.nextFloat() * 5000), true));
        }

        // The star fades linearly from 255 toward 0 over its lifespan. For example, 1000 ms into a
        // 4000 ms life gives (1 - 0.25) * 255 = 191.
        p.getColor().alpha = (short) ((1 - (double) (now - p.duration) / p.endTime) * 255);

        //  Update particle position		
        p.getVelocity().x += p.getAcceleration().x;
        // The velocity vector is the drawn position and the acceleration is the per-frame step.
        p.getVelocity().y += p.getAcceleration().y;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            // The opacity is captured before drawing, because drawEffects changes the paint alpha
            // for each bitmap it draws.
            alphaScale = paint.getAlpha() / 255f;
            drawEffects(canvas, paint);

            // Updating after drawing means that what is drawn in this frame is the state left by
            // the previous frame.
            for (int i = 0; i < particles.size(); i++) {
                updateParticle(particles.get(i));
            }

            for (int i = 0; i < clouds.size(); i++) {
                updateCloud(clouds.get(i));
            }
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        initEffects();
    }

    @Override
    public int getType() {
        return 4;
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
        // Both lists are recycled independently, and bitmaps that are already recycled are
        // skipped.
        if (starBitmaps != null && starBitmaps.size() > 0) {
            for (Bitmap bmp : starBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }

        if (cloudBitmaps != null && cloudBitmaps.size() > 0) {
            for (Bitmap bmp : cloudBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }
}
