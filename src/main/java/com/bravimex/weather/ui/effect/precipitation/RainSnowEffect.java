/*
 * Animates mixed rain and snow in one list. Rain streaks use the five rain bitmaps (types 0 to 4)
 * and snow particles use two hailstone bitmaps (types 5 and 6). initialize decodes the seven
 * bitmaps in that order and then builds sixty particles. Each drawEffect call clears the canvas,
 * draws every particle at its velocity coordinates, and then updates each one with the same rule
 * for both kinds; only the respawn speed depends on the type.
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
import com.bravimex.weather.ui.effect.particle.Flash;
import com.bravimex.weather.ui.effect.particle.Line;
import com.bravimex.weather.ui.effect.particle.Particle2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainSnowEffect extends WeatherEffect {
    /**
     * Shared by all instances; it picks types, start points and respawn speeds.
     */
    private static Random random = new Random();
    private ArrayList<Particle2> particles = new ArrayList<Particle2>();
    /**
     * The index is the particle type: 0 to 4 are rain1 to rain5, and 5 and 6 are hailstone1 and
     * hailstone2.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public RainSnowEffect(Context context) {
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
            Particle2 particle = particles.get(i);
            updateParticle(particle);
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        initParticles();
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public int getBackground() {
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDuration() {
        return 15;
    }

    @Override
    public void release() {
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

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
    }

    private void initParticles() {
        // The two counters force the mix, so whatever nextInt returns, the loop always ends with
        // exactly 57 Line and 3 Flash particles. A draw of 5 or 6 after three Flash particles
        // becomes a Line. A draw below 5 after 57 Line particles becomes a Flash. Neither kind can
        // exceed its share of the sixty.
        int flashCount = 0, lineCount = 0;
        for (int i = 0; i < 60; i++) {
            int type = random.nextInt(7);
            if (type < 5) {
                if (lineCount < 57) {
                    particles.add(new Line(type, random.nextFloat() * screenWidth,
                          random.nextFloat() * screenHeight, 35.0f + 7.0f * random.nextFloat(), -1L));
                    lineCount++;
                } else {
                    // Replaces the rain type with 5 or 6, so the snow particle indexes a hailstone
                    // bitmap.
                    type = random.nextInt(2) + 5;
                    // The fourth argument lies in (-2, 2], the fifth in [30, 37), and the last is
                    // 0.75 to 0.875 of the screen height.
                    particles.add(new Flash(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                          2.0f * (1.0f - 2.0f * random.nextFloat()), 30.0f + 7.0f * random.nextFloat(), 3.0f,
                          (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    flashCount++;
                }
            } else {
                if (flashCount < 3) {
                    particles.add(new Flash(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                          2.0f * (1.0f - 2.0f * random.nextFloat()), 30.0f + 7.0f * random.nextFloat(), 3.0f,
                          (0.75f + 0.125f * random.nextFloat()) * screenHeight));
                    flashCount++;
                } else {
                    // Swaps a snow draw for a rain type 0..4 once the three snow particles exist.
                    type = random.nextInt(5);
                    particles.add(new Line(type, random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                          35.0f + 7.0f * random.nextFloat(), -1L));
                    lineCount++;
                }
            }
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
            Particle2 particle = particles.get(i);
            // Both kinds share one bitmap lookup because their type ranges do not overlap.
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getVelocity().x, particle.getVelocity().y, paint);
        }
    }

    private void updateParticle(Particle2 particle) {
        // Both kinds respawn at the top at a random x. Rain gets a new step of 35 to 42, and snow
        // a slower step of 30 to 37.
        if (particle.getVelocity().x > screenWidth || particle.getVelocity().y > screenHeight) {
            if (particle.type < 5) { // rain
                particle.getVelocity().y = 0.0f;
                particle.getVelocity().x = random.nextFloat() * screenWidth;
                particle.getAcceleration().y = 35.0f + random.nextFloat() * 7.0f;
            } else {        // snow
                particle.getVelocity().y = 0.0f;
                particle.getVelocity().x = random.nextFloat() * screenWidth;
                particle.getAcceleration().y = 30.0f + random.nextFloat() * 7.0f;
            }
        }
        // Each particle moves by its step, and the vertical step then grows by scale.y. Because
        // the move comes first, the change takes effect from the next frame.
        particle.getVelocity().x += particle.getAcceleration().x;
        particle.getVelocity().y += particle.getAcceleration().y;
        particle.getAcceleration().y += particle.getScale().y;
    }
}
