/*
 * Animates a dust scene: one wide cloud bitmap slides sideways behind forty small dust sprites
 * that drift up and to the right from the lower half of the screen. initialize must run before
 * drawEffect, because it decodes the bitmaps that drawParticles looks up by particle type and then
 * builds the particle list. Each drawEffect call clears the canvas, draws every particle at its
 * velocity vector, which holds its current coordinates, and only then advances each one. The
 * acceleration vector holds the per-frame step, scale holds the change of that step, and position
 * keeps the spawn point a sprite returns to.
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
import com.bravimex.weather.ui.effect.particle.Cloud;
import com.bravimex.weather.ui.effect.particle.Particle2;
import com.bravimex.weather.ui.effect.particle.Star;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class DustEffect extends WeatherEffect {

    /**
     * One generator shared by every DustEffect instance; it picks bitmap types, spawn points and
     * endTime values.
     */
    private static Random random = new Random();

    /**
     * Paint alpha mapped to 0..1, refreshed at the start of each drawEffect call and multiplied
     * into each particle's own alpha when it is drawn.
     */
    private float opacity;
    private Bitmap cloudBitmap = null;
    private ArrayList<Particle2> particles = new ArrayList<Particle2>();
    /**
     * The index equals a dust particle's type: 0 to 3 map to dust1 through dust4, in the order
     * loadBitmaps adds them.
     */
    private ArrayList<Bitmap> dustBitmaps = new ArrayList<Bitmap>();

    public DustEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    @Override
    public void draw(Canvas canvas) {
        //do nothing here now
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) return;
        // For example, a paint alpha of 128 gives 128 / 255 ≈ 0.502, so a particle with alpha 255
        // is drawn at (int)(255 * 0.502) = 128.
        opacity = (float) paint.getAlpha() / 255.0f;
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
        return 5;
    }

    @Override
    public int getBackground() {
        return R.drawable.dust_day_view_bg;
    }

    @Override
    public long getDuration() {
        return 30;
    }

    @Override
    public void release() {
        if (cloudBitmap != null && !cloudBitmap.isRecycled()) {
            cloudBitmap.recycle();
        }
    }

    /* load dust particle bitmap, add them to bitmap array*/
    private void loadBitmaps() {
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust1));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust2));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust3));
        dustBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.dust4));
        // The cloud is decoded from the raw resource stream with inSampleSize 1 and pixel decoding
        // on, so no downsampling is requested.
        InputStream is = resources.openRawResource(R.drawable.dust_cloud);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        cloudBitmap = BitmapFactory.decodeStream(is, null, options);
    }

    private void initParticles() {
        // adding clouds
        Particle2 particle = new Star(-1, -1920.0f, -0.0f, 5);
        particles.add(particle);
        // adding dust particle
        for (int i = 0; i < 40; i++) {
            // A value from 0 to 3, used later as the index into dustBitmaps.
            int type = random.nextInt(4);
            // The random coordinates span the left three quarters of the width and the lower half
            // of the height; on a 1080 x 1920 screen x lies in [0, 810) and y in [960, 1920).
            particle = new Cloud(i, type, random.nextFloat() * screenWidth * 3 / 4, random.nextFloat() * screenHeight / 2.0f + screenHeight / 2.0f,
                0.0f, 0.0f, 0.1f, -0.3f, System.currentTimeMillis(), (long)(random.nextFloat() * 5000));
            // The steps grow with the starting x: with width 1080 and x 540 the horizontal step is
            // 540 * 40 / 1080 / 3 ≈ 6.67 and the vertical step is 540 * -120 / 1080 / 3 = -20, so
            // sprites further right move faster and all move upward.
            particle.getAcceleration().x = particle.getVelocity().x * 4.0f * 10.0f / screenWidth / 3;
            particle.getAcceleration().y = particle.getVelocity().x * 4.0f * -30.0f / screenWidth / 3;
            particles.add(particle);
        }
    }

    private void drawParticles(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Drawing the whole canvas with CLEAR wipes the previous frame to transparent; SRC_OVER is
        // then restored so the bitmaps blend normally, and the paint stays in that mode
        // afterwards.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // draw particles
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = particles.get(i);
            paint.setAlpha((int)((float) particle.getColor().alpha * opacity));
            // Type -1 marks the cloud; any other type must be 0 to 3 to index dustBitmaps.
            if (particle.getType() == -1) {
                canvas.drawBitmap(cloudBitmap, particle.getVelocity().x, particle.getVelocity().y, paint);
            } else {
                canvas.drawBitmap(dustBitmaps.get(particle.getType()), particle.getVelocity().x, particle.getVelocity().y, paint);
            }
        }
    }

    private void updateParticle(Particle2 particle) {
       //update clouds's motion
        if (particle.getType() == -1) {
            // The cloud moves by its horizontal step until its x rises above -5, then jumps back
            // to -1920 and starts over; it never reaches the dust branch below.
            if (particle.getVelocity().x > -5) {
                particle.getVelocity().x = -1920.0f;
            } else {
                particle.getVelocity().x += particle.getAcceleration().x;
            }
            return;
        }
        // update dust particle
        if (particle.getVelocity().x < 0 || particle.getVelocity().x > screenWidth || particle.getVelocity().y < 0) {
            particle.getVelocity().x = particle.getPosition().x;
            particle.getVelocity().y = particle.getPosition().y;
            particle.getAcceleration().x = particle.getVelocity().x *  4.0f * 10.0f / screenWidth / 3;
            particle.getAcceleration().y = particle.getVelocity().x * 4.0f *  -30.0f / screenWidth / 3;
            particle.getColor().alpha = 255;
            particle.duration = System.currentTimeMillis();
            particle.endTime = (long)(random.nextFloat() * 5000);
        } else {
            // Otherwise the sprite moves by its current step, and the step then changes by scale,
            // so its motion can speed up or bend over time.
            particle.getVelocity().x += particle.getAcceleration().x;
            particle.getVelocity().y += particle.getAcceleration().y;
            particle.getAcceleration().x += particle.getScale().x;
            particle.getAcceleration().y += particle.getScale().y;
        }

    }
};
