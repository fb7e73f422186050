/*
 * Animates 40 twinkling stars that drift slowly across the top half of the screen. Each Blink is
 * reused in place rather than replaced. When a star leaves the screen or outlives its 5 to 10
 * second lifespan, it gets a new random spot and a fresh timer. Stars flagged visible fade out
 * over their life, and the others fade in. drawEffect draws every star scaled by the paint's
 * opacity and then advances each one, and it relies on initialize having loaded the bitmaps and
 * particles.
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

import java.util.ArrayList;
import java.util.Random;

public class StarsEffect extends WeatherEffect {
    private ArrayList<Blink> particles = new ArrayList<Blink>();

    private ArrayList<Bitmap> starBitmaps = new ArrayList<Bitmap>();

    private static Random random = new Random();

    private float halfHeight;

    private float alphaScale;

    public StarsEffect(Context context) {
        super(context);
        initScreenMetrics();

        halfHeight = screenHeight / 2.0f;
    }

    public void loadStarBitmaps() {
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star1));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star2));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star3));
        starBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.star4));
    }

    public void initParticles() {
        for (int i = 0; i < 40; i++) {
            int type = random.nextInt(4);
            // This flag sets the sign of the horizontal step and is also passed into the Blink.
            boolean type2 = random.nextBoolean();
            if (type2) {

                // The horizontal step is 0.01 to 0.02, the vertical step is 0.02 to 0.04, and the
                // lifespan is 5000 to 10000 ms.
                particles.add(new Blink(i, type, random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 0.01f * (1 + random.nextFloat()), 0.02f * (1 + random.nextFloat()),
                        System.currentTimeMillis(), (long) (5000 + 5000 * random.nextFloat()), type2));
            }
            else {
                // Same as above but with a negative horizontal step, so these stars drift left.
                particles.add(new Blink(i, type, random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, -0.01f * (1 + random.nextFloat()), 0.02f * (1 + random.nextFloat()),
                        System.currentTimeMillis(), (long) (5000 + 5000 * random.nextFloat()), type2));
            }
        }
    }

    public void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particles.size(); i++) {
            Blink p = particles.get(i);
            paint.setAlpha((int) (p.getColor().alpha * alphaScale));
            canvas.drawBitmap(starBitmaps.get(p.type), p.getVelocity().x, p.getVelocity().y, paint);
        }
    }

    private void updateParticle(Blink p) {
        // out of screen or "lifetime" over
        long now = System.currentTimeMillis();
        // The star is respawned if it leaves the screen on any side or if the time since its
        // timestamp in duration exceeds its lifespan in endTime.
        if (p.getVelocity().x < 0 || p.getVelocity().y < 0 || p.getVelocity().x > screenWidth || p.getVelocity().y > screenHeight
                || (now - p.duration) > p.endTime) {
            // The star object is reused, so the list never changes size during iteration.
            p.getVelocity().x = random.nextFloat() * screenWidth;

            p.getVelocity().y = random.nextFloat() * halfHeight;

            // Restarts the timer at now and draws a new lifespan of 5000 to 10000 ms.
            p.duration = System.currentTimeMillis();
            p.endTime = (long) (5000 + 5000 * random.nextFloat());
            if (p.visible) {
                p.getColor().alpha = (int) 0xFF;
            }
            else {
                p.getColor().alpha = (int) 0x00;
            }
        }

        // Visible stars fade out and the others fade in. For example, 1000 ms into a 5000 ms life
        // gives 204 for a visible star and 51 for a hidden one.
        if (p.visible) {
            p.getColor().alpha = (short) ((1 - (double) (now - p.duration) / p.endTime) * 255);
        }
        else {
            p.getColor().alpha = (short) ((double) (now - p.duration) / p.endTime * 255);
        }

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
            // The opacity is captured before drawParticles overwrites the paint alpha for each
            // star.
            alphaScale = paint.getAlpha() / 255f;
            drawParticles(canvas, paint);

            for (int i = 0; i < particles.size(); i++) {
                updateParticle(particles.get(i));
            }
        }
    }

    @Override
    protected void initialize() {
        loadStarBitmaps();
        initParticles();
    }

    @Override
    public int getType() {
        return 2;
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
        if (starBitmaps != null && starBitmaps.size() > 0) {
            for (Bitmap bmp : starBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }
}
