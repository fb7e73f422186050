/*
 * Animates a full-screen curtain of rain from five drop bitmaps. initialize decodes the bitmaps
 * and seeds 70 drops. Each drawEffect call then wipes the canvas, stamps every drop at its current
 * spot and moves it down, sending any that leave the screen back to the top. A drop's type is its
 * index into the bitmap list, so loadBitmaps has to run before anything is drawn.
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
import java.util.Random;

public class DenseRainEffect extends WeatherEffect {
    private static Random random = new Random();

    private ArrayList<Line> drops = new ArrayList<Line>();;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();;

    public DenseRainEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
    }

    /**
     * Drops start anywhere on screen rather than at the top, so the first frame is already full of
     * rain. nextInt(5) keeps each type within the five loaded bitmaps.
     */
    private void spawnDrops() {
        for (int i = 0; i < 70; i++) {
            int type = random.nextInt(5);
            drops.add(new Line(type, random.nextFloat() * screenWidth,
                    random.nextFloat() * screenHeight, 35 + random.nextFloat() * 7,
                    -1L));
        }
    }

    private void drawDrops(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR with drawPaint wipes the whole canvas to transparent so the last frame's drops do
        // not smear. SRC_OVER is restored right after, since otherwise the bitmaps would erase
        // pixels instead of blending over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i=0; i < drops.size(); i++) {
            Line drop = drops.get(i);
            canvas.drawBitmap(bitmaps.get(drop.type), drop.getVelocity().x,
                    drop.getVelocity().y, paint);
        }
    }

    private void updateDrop(Line drop) {
        // Only the right and bottom edges trigger recycling. The drop goes to y 0 at a random
        // column and still gets its step added below, so it reappears one step below the top.
        if (drop.getVelocity().x > screenWidth || drop.getVelocity().y > screenHeight) {
            drop.getVelocity().y = 0;
            drop.getVelocity().x = random.nextFloat() * screenWidth;
        }
        drop.getVelocity().y += drop.getAcceleration().y;
    }

    /**
     * Left empty: all painting goes through drawEffect, which is handed the paint used for the
     * drops.
     */
    @Override
    public void draw(Canvas canvas) {}

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawDrops(canvas, paint);
            for (int i=0; i < drops.size(); i++) {
                updateDrop(drops.get(i));
            }
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        spawnDrops();
    }

    @Override
    public int getType() {
        return 14;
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
        // The list still holds the recycled bitmaps afterwards, so drawEffect must not run again,
        // because drawing a recycled bitmap throws.
        if(bitmaps != null && bitmaps.size() > 0) {
            for(Bitmap bitmap : bitmaps) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
