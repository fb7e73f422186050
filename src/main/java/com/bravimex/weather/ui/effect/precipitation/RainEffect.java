/*
 * Animates one hundred rain streaks drawn from five bitmaps, each falling straight down at its own
 * constant speed. initialize decodes the bitmaps and then creates the streaks, whose type indexes
 * that list. Each drawEffect call clears the canvas, draws every streak at its velocity
 * coordinates, and then moves it. A streak that goes past the bottom or right edge restarts at the
 * top at a random x.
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
import com.bravimex.weather.ui.effect.particle.Line;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainEffect extends WeatherEffect {
    private static Random random = new Random();

    private ArrayList<Line> particles = new ArrayList<Line>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public RainEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) return;
        drawParticles(canvas, paint);
        for (int i = 0; i < particles.size(); i++) {
            Line particle = particles.get(i);
            updateParticle(particle);
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        initParticles();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    private void initParticles() {
        // Type 0..4 selects rain1..rain5. Streaks start anywhere on the screen, so the first frame
        // is already full, and each one gets a value between 35 and 42.
        for (int i = 0; i < 100; i++) {
            int type = random.nextInt(5);
            particles.add(new Line(type, random.nextFloat() * screenWidth,
                  random.nextFloat() * screenHeight, 35.0f + 7.0f * random.nextFloat(), -1L));
        }
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // draw particles
        for (int i = 0; i < particles.size(); i++) {
            Line particle = particles.get(i);
            // No alpha is set per streak, so every streak uses the paint's alpha as passed in.
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getVelocity().x, particle.getVelocity().y, paint);
        }
    }

    private void updateParticle(Line particle) {
        // Only the position is reset and the step is kept, so a streak falls at the same speed on
        // every pass.
        if (particle.getVelocity().x > screenWidth || particle.getVelocity().y > screenHeight) {
            particle.getVelocity().y = 0.0f;
            particle.getVelocity().x = random.nextFloat() * screenWidth;
        }
        // Only y changes and the step is never updated. At a step of 40, a streak crosses a
        // 1920-pixel screen in 48 frames.
        particle.getVelocity().y += particle.getAcceleration().y;
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 15;
    }

    @Override
    public void release() {
        // Recycles each decoded rain bitmap and skips null or already recycled entries.
        if (bitmaps != null && bitmaps.size() > 0) {
            Iterator<Bitmap> it = bitmaps.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
