/*
 * Animates snow with a few heavier hailstones in the top half of the screen. initialize decodes
 * four snow bitmaps and two hail bitmaps, at indices 0 to 3 and 4 to 5, and seeds 40 particles.
 * Each particle's type picks both its bitmap and its class: Streak for snow types, Flash for hail
 * types. Each drawEffect call clears the canvas, draws every particle, then moves it. Particles
 * past half the screen height or the right edge return to the top with their fall step reset for
 * their kind.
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
import com.bravimex.weather.ui.effect.particle.Particle2;
import com.bravimex.weather.ui.effect.particle.Streak;

import java.util.ArrayList;
import java.util.Random;

public class SnowHailEffect extends WeatherEffect {
    private static Random random = new Random();

    private ArrayList<Particle2> particles = new ArrayList();
    private ArrayList<Bitmap> bitmaps = new ArrayList();

    public SnowHailEffect(final Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
    }

    private void spawnParticles() {
        int hailFlashes = 0;
        int hailStreaks = 0;
        // The caps of 37 and 3 add up to the loop count of 40, so once either cap is reached every
        // later pick goes to the other kind. Every run therefore ends with exactly 37 Streak and 3
        // Flash particles; only their order and types vary.
        for (int i=0; i < 40; i++) {
            int type = random.nextInt(6);
            if(type < 4) {
                if(hailStreaks < 37) {
                    particles.add(new Streak(type, random.nextFloat() * screenWidth,
                            random.nextFloat() * (screenHeight / 2.0f), 1.0f - random.nextFloat() * 2, 2));
                    hailStreaks ++;
                } else {
                    // The streak count is full, so a type of 4 or 5 is drawn to keep the bitmap
                    // index in the hail range.
                    type = 4 + random.nextInt(2);
                    particles.add(new Flash(type, random.nextFloat() * screenWidth, random.nextFloat() *
                            (screenHeight / 2.0f), 2 * (1.0f - random.nextFloat() * 2), 25 + random.nextFloat() * 7, 3,
                            (0.75f + random.nextFloat() * 0.125f) * screenHeight));
                    hailFlashes ++;
                }
            } else {
                if(hailFlashes < 3) {
                    particles.add(new Flash(type, random.nextFloat() * screenWidth, random.nextFloat() *
                            (screenHeight / 2.0f), 2 * (1.0f - random.nextFloat() * 2), 25 + random.nextFloat() * 7, 3,
                            (0.75f + random.nextFloat() * 0.125f) * screenHeight));
                    hailFlashes ++;
                } else {
                    // The type is re-picked from 0 to 3 so the streak uses a snow bitmap.
                    type = random.nextInt(4);
                    particles.add(new Streak(type, random.nextFloat() * screenWidth, random.nextFloat() *
                            (screenHeight / 2.0f), 1.0f - random.nextFloat() * 2, 2));
                    hailStreaks ++;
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
        for (int i=0; i < particles.size(); i++) {
            Particle2 particle = particles.get(i);
            canvas.drawBitmap(bitmaps.get(particle.type), particle.getVelocity().x,
                    particle.getVelocity().y, paint);
        }
    }

    private void updateParticle(Particle2 particle) {
        // The reset line is half the screen height, so positions are recycled once they pass the
        // middle.
        if (particle.getVelocity().x > screenWidth || particle.getVelocity().y > screenHeight / 2.0f) {
            if(particle.type < 4) {
                particle.getVelocity().y = 0;
                particle.getVelocity().x = random.nextFloat() * screenWidth;
                // Resetting the vertical step matters because the last line below grows it every
                // frame. Snow restarts at 2 and hail at a fresh value from [25, 32); without this,
                // a recycled particle would keep its built-up speed.
                particle.getAcceleration().y = 2;
            } else {
                particle.getVelocity().y = 0;
                particle.getVelocity().x = random.nextFloat() * screenWidth;
                particle.getAcceleration().y = 25 + random.nextFloat() * 7;
            }
        }
        particle.getVelocity().x += particle.getAcceleration().x;
        particle.getVelocity().y += particle.getAcceleration().y;
        // The step grows by getScale().y on each frame, so the motion accelerates. For example,
        // with a step of 25 and a scale.y of 3, y moves by 25, then 28, then 31.
        particle.getAcceleration().y += particle.getScale().y;
    }

    @Override
    public void draw(Canvas canvas) {}

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint!= null) {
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
        return 15;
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
        // Afterwards the list still holds the recycled bitmaps, so no further frame may be drawn.
        if(bitmaps != null && bitmaps.size() > 0) {
            for(Bitmap bitmap : bitmaps) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
