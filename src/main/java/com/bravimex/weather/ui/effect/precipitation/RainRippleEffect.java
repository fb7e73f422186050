/*
 * Rain in the top half with landing ripples that runs in bursts. Drops keep recycling at the top
 * for ten seconds after seeding, then drain away. Once drops and ripples are both gone, the canvas
 * is only kept clear until pause reseeds. drawEffect draws and then advances, and it stamps
 * emptySince on every frame where nothing is left. pause reads that stamp: it first sets paused,
 * and more than two seconds past the last stamp it calls resetDrops. reset only raises a flag,
 * which drawEffect turns into a reseed on its next frame that still has content.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weather.R;
import com.bravimex.weather.ui.effect.particle.Line;
import com.bravimex.weather.ui.effect.particle.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainRippleEffect extends WeatherEffect {
    private static Random random = new Random();

    private float halfHeight;
    private float alpha;
    /**
     * Time resetDrops last seeded, which starts the ten-second window that isExpired checks.
     */
    private long spawnTime;
    private boolean paused;
    private boolean reseedPending;
    /**
     * Time of the last frame drawn with nothing left, or 0 after a reseed; while it is 0, pause
     * cannot set paused.
     */
    private long emptySince;
    private ArrayList<Line> drops = new ArrayList();
    private ArrayList<Sprite> ripples = new ArrayList();
    private ArrayList<Bitmap> bitmaps = new ArrayList();

    public RainRippleEffect(final Context context) {
        super(context);
        initScreenMetrics();
        halfHeight = screenHeight / 2.0f;
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    private void resetDrops() {
        drops.clear();
        for (int i = 0; i < 30; i++) {
            int type = random.nextInt(5);
            drops.add(new Line(type, random.nextFloat() * screenWidth,
                    random.nextFloat() * halfHeight, 10 + random.nextFloat() * 5,
                    -1L));
        }
        // Restarting the clock and zeroing emptySince here means every reseed, whether from
        // initialize, reset or pause, begins a fresh burst.
        spawnTime = System.currentTimeMillis();
        emptySince = 0;
    }

    private void clearCanvas(Canvas canvas, Paint paint) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        clearCanvas(canvas, paint);

        Iterator<Line> it = drops.iterator();
        Bitmap bitmap = null;
        Line drop = null;
        while (it.hasNext()) {
            drop = it.next();
            bitmap = bitmaps.get(drop.type);
            canvas.drawBitmap(bitmap, drop.getVelocity().x, drop.getVelocity().y, paint);
        }
    }

    private void updateDrops() {
        Iterator<Line> it = drops.iterator();
        Line drop = null;
        while (it.hasNext()) {
            drop = it.next();

            if (drop.getVelocity().x > screenWidth || drop.getVelocity().y > halfHeight) {
                // After expiry, a landed drop is removed instead of respawned and leaves no
                // ripple, so the rain thins out as the remaining drops reach the half-height line.
                if(isExpired()) {
                    it.remove();
                    continue;
                }

                // On average one landing in fifteen leaves a ripple at the bottom of the drop's
                // bitmap.
                if(random.nextInt(15) == 1) {
                    float x = drop.getVelocity().x;
                    float y = drop.getVelocity().y + bitmaps.get(drop.type).getHeight();
                    Sprite ripple = new Sprite(50, 20, x, y);
                    ripple.getColor().alpha = 120;
                    ripples.add(ripple);
                }

                drop.getVelocity().x = random.nextFloat() * screenWidth;
                drop.getVelocity().y = drop.getAcceleration().y;
            } else {
                drop.getVelocity().y += drop.getAcceleration().y;
            }
        }
    }

    private void drawRipples(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);

        Iterator<Sprite> it = ripples.iterator();
        Sprite ripple = null;
        while (it.hasNext()) {
            ripple = it.next();
            paint.setAlpha((int) (ripple.getColor().alpha * alpha));
            float left = ripple.getVelocity().x;
            float top = ripple.getVelocity().y;
            float right = ripple.getVelocity().x + ripple.getSize().width;
            float bottom = ripple.getVelocity().y + ripple.getSize().height;
            canvas.drawOval(new RectF(left, top, right, bottom), paint);
        }
    }

    private void updateRipples() {
        Iterator<Sprite> it = ripples.iterator();
        Sprite ripple = null;
        while (it.hasNext()) {
            ripple = it.next();

            // With alpha starting at 120 and falling 2.4 per step, a ripple lasts 50 steps; width
            // 100 and height 40 (width / 2.5) are reached at the same point.
            if (ripple.getSize().width < 100 && ripple.getSize().height < 40
                    && ripple.getColor().alpha > 0) {
                ripple.getColor().alpha -= 2.4f;
                ripple.getSize().width += 1;
                ripple.getSize().height = (int) (ripple.getSize().width / 2.5f);
                ripple.getVelocity().x = ripple.getPosition2().x - ripple.getSize().width / 2;
                ripple.getVelocity().y = ripple.getPosition2().y - ripple.getSize().height / 2;
            } else {
                it.remove();
            }
        }
    }

    // Drops stop respawning once ten seconds have passed since they were seeded.
    private boolean isExpired() {
        long now = System.currentTimeMillis();
        // spawnTime is 0 only before resetDrops first runs, and until then nothing counts as
        // expired. For example, with seeding at time t, a drop landing at t + 10001 ms is removed.
        return spawnTime > 0 && (now - spawnTime) > 10000;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            alpha = paint.getAlpha() / 255.0f;

            // With nothing left, the frame is only wiped. emptySince is overwritten on each such
            // frame, so the two seconds that pause waits are counted from the latest empty frame.
            if (drops.size() == 0 && ripples.size() == 0) {
                clearCanvas(canvas, paint);
                emptySince = System.currentTimeMillis();
            } else {
                // The flag is read only on this branch, so a reset that arrives while everything
                // is empty stays pending until drops or ripples exist again. resetDrops replaces
                // the drops but leaves existing ripples to finish fading.
                if (reseedPending) {
                    resetDrops();
                    reseedPending = false;
                }

                drawDrops(canvas, paint);
                drawRipples(canvas, paint);
                updateDrops();
                updateRipples();
            }
        }
    }

    @Override
    protected void initialize() {
        paused = false;
        reseedPending = false;
        loadBitmaps();
        resetDrops();
    }

    @Override
    public int getType() {
        return 11;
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
        // Afterwards the list still holds the recycled bitmaps, so drawing must stop.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public boolean isStatic() {
        return paused;
    }

    @Override
    public void pause() {
         // Two-step cycle: the first call after an empty frame only sets paused, and a later call
         // more than 2000 ms after the last empty frame reseeds and clears it. While emptySince is
         // 0 (nothing has emptied since the last reseed), neither branch acts.
         if(paused) {
             if(System.currentTimeMillis() - emptySince > 2000) {
                 resetDrops();
                 paused = false;
             }
         } else if(emptySince > 0) {
             paused = true;
         }
    }

    @Override
    public void reset() {
        reseedPending = true;
    }
}
