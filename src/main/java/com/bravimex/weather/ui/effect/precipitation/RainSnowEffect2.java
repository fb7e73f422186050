/*
 * Mixes falling rain and snow across the full screen. initialize decodes five rain bitmaps
 * followed by four snow bitmaps and seeds 60 particles, each with a type that indexes that list.
 * Each drawEffect call clears the canvas, draws every particle at its current position, then moves
 * each one by its acceleration vector. Any particle past the right or bottom edge is sent back to
 * the top at a random column.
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
import com.bravimex.weather.ui.effect.particle.Particle2;
import com.bravimex.weather.ui.effect.particle.Streak;

import java.util.ArrayList;
import java.util.Random;

public class RainSnowEffect2 extends WeatherEffect {
    private static Random random = new Random();;

    private ArrayList<Particle2> particles = new ArrayList();
    private ArrayList<Bitmap> bitmaps = new ArrayList();

    public RainSnowEffect2(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));
    }

    private void spawnParticles() {
        for (int i = 0; i < 60; i++) {
            // nextInt(9) splits the mix about 5 to 4. Types 0 to 4 become Line drops with a fourth
            // argument from [35, 42), and types 5 to 8 become Streak flakes, so 60 particles hold
            // on average about 33 drops and 27 flakes.
            int type = random.nextInt(9);
            if (type < 5) {
                particles.add(new Line(type, random.nextFloat() * screenWidth,
                        random.nextFloat() * screenHeight, 35 + random.nextFloat() * 7,
                        -1L));
            } else {
                // 1 - nextFloat() * 2 lies in (-1, 1] and is signed; for example, nextFloat 0.75
                // gives -0.5.
                particles.add(new Streak(type, random.nextFloat() * screenWidth,
                        random.nextFloat() * screenHeight,
                        1.0f - random.nextFloat() * 2, 2.0f));
            }
        }
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR wipes the canvas to transparent, and SRC_OVER is restored so the bitmaps blend
        // instead of erasing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i=0; i < particles.size(); i++) {
            Particle2 particle = particles.get(i);
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getVelocity().x,
                    particle.getVelocity().y, paint);
        }
    }

    private void updateParticle(Particle2 particle) {
        // Unlike the rain-only effects, this also adds acceleration.x, so a particle with a
        // sideways component drifts. Only the right and bottom edges bring it back to y 0, and the
        // step added right after makes it reappear one step down.
        if (particle.getVelocity().x > screenWidth || particle.getVelocity().y > screenHeight) {
            particle.getVelocity().y = 0;
            particle.getVelocity().x = random.nextFloat() * screenWidth;
        }
        particle.getVelocity().x += particle.getAcceleration().x;
        particle.getVelocity().y += particle.getAcceleration().y;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawParticles(canvas, paint);
            for (int i=0; i < particles.size(); i++) {
                updateParticle(particles.get(i));
            }
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        spawnParticles();
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public int getBackground() {
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        // Afterwards the list still holds the recycled bitmaps, so drawing must stop.
        if(bitmaps != null && bitmaps.size() > 0) {
            for(Bitmap bitmap : bitmaps) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
