/*
 * Animates ten hailstone sprites falling through the upper half of the screen. initialize decodes
 * four hailstone bitmaps and then creates the particles, whose type indexes that list. Each
 * drawEffect call derives an opacity from the paint alpha, clears the canvas, and draws each stone
 * at its velocity coordinates. It then updates each stone: it moves by its step, the vertical step
 * grows by the particle's scale, and a stone that passes the right edge or the screen's midline
 * restarts at the top.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class HailEffect extends WeatherEffect {
    /**
     * Shared by all instances; it supplies the bitmap types, start points and fall speeds.
     */
    private static Random random = new Random();
    private float opacity;
    private ArrayList<Flash> particles = new ArrayList<Flash>();
    private ArrayList<Bitmap> hailBitmaps = new ArrayList<Bitmap>();

    public HailEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) return;
        // Maps paint alpha to 0..1. With a paint alpha of 255 each stone is drawn at its own
        // alpha; with 51 it is drawn at one fifth of it.
        opacity = (float) paint.getAlpha() /255.0f;
        drawParticles(canvas, paint);
        for (int i = 0; i < particles.size(); i++) {
            Flash particle = particles.get(i);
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
        return 7;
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
        // Recycles each decoded hailstone bitmap and skips null or already recycled entries.
        if (hailBitmaps != null && hailBitmaps.size() > 0) {
            Iterator<Bitmap> it = hailBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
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
            Flash particle = particles.get(i);
            paint.setAlpha((int)((float) particle.getColor().alpha * opacity));
            // particle.type comes from nextInt(4), so it is always 0..3 and indexes one of the
            // four bitmaps.
            canvas.drawBitmap(hailBitmaps.get(particle.type), particle.getVelocity().x, particle.getVelocity().y, paint);
        }
    }

    private void updateParticle(Flash particle) {
        // The floor is the midline, not the bottom edge: on a 1920-pixel-high screen a stone
        // restarts once its y exceeds 960.
        if (particle.getVelocity().x > screenWidth || particle.getVelocity().y > screenHeight / 2.0f) {
            particle.getVelocity().y = 0.0f;
            particle.getVelocity().x = random.nextFloat() * screenWidth;
            // A fresh downward step of 30 to 60 pixels per frame, so respawned stones fall at
            // varied speeds.
            particle.getAcceleration().y = 30.0f * (1.0f + random.nextFloat());
            particle.getColor().alpha = 255;
            particle.endTime2 = -1;
        }
        // Movement uses the step before it is increased, so scale.y acts as a per-frame change in
        // fall speed.
        particle.getVelocity().x += particle.getAcceleration().x;
        particle.getVelocity().y += particle.getAcceleration().y;
        particle.getAcceleration().y += particle.getScale().y;
    }

    private void loadBitmaps() {
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone1));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone2));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone3));
        hailBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.hailstone4));
    }

    private void initParticles() {
        for (int i = 0; i < 10; i++) {
            // Start points lie anywhere in the upper half. The fourth argument is multiplied by
            // 0.0f and so is always zero. The last argument is 0.75 to 0.875 of half the screen
            // height, which is 720 to 840 on a 1920-pixel screen.
            Flash particle = new Flash(random.nextInt(4), random.nextFloat() * screenWidth,
                  random.nextFloat() * (screenHeight / 2.0f), (1.0f - random.nextFloat() * 2.0f) * 0.0f,
                  30.0f * (1.0f + random.nextFloat()), 0.0f, (0.75f + 0.125f * random.nextFloat()) * (screenHeight / 2.0f));
            particles.add(particle);
        }
    }
}
