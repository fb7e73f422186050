/*
 * Moves a dozen wind-streak bitmaps across the effect canvas. initialize loads the three bitmaps
 * and then creates the streaks, each holding an index into that list. Every drawEffect call clears
 * the canvas, draws each streak at its position with its own alpha, then advances the frame
 * counter and moves every streak for the next call. After release recycles the bitmaps, drawing
 * skips them.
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
import com.bravimex.weather.ui.effect.particle.Streak;

import java.util.ArrayList;
import java.util.Random;

/**
 * Blustery wind: streaks drift fast to the right with a small vertical wobble and wrap at the
 * right edge.
 */
public class WindBitmapEffect extends WeatherEffect {
    /**
     * Holds three entries after loading, in the order the streak type indexes; an entry is null if
     * its resource fails to decode.
     */
    private ArrayList<Bitmap> windBitmaps = new ArrayList<Bitmap>();
    private ArrayList<Streak> streaks = new ArrayList<Streak>();
    private Random random = new Random();
    /**
     * Counts drawn frames and drives the shared phase of the wobble.
     */
    private long frame;

    public WindBitmapEffect(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void loadWindBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The stored type in each Streak indexes this list.
        windBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.wind1, options));
        windBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.wind2, options));
        windBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.wind3, options));
    }

    private void initStreaks() {
        for (int i = 0; i < 12; i++) {
            // The type is drawn from the indices of the loaded bitmaps, so loadWindBitmaps must
            // run first. Start positions spread over the full width and the top half of the
            // screen.
            Streak s = new Streak(random.nextInt(windBitmaps.size()), random.nextFloat() * screenWidth,
                    random.nextFloat() * screenHeight / 2, 18 + random.nextFloat() * 12, random.nextFloat() * 6.28f);
            // Each streak keeps a fixed alpha from 120 to 255 inclusive, since nextInt(136) yields
            // 0 to 135.
            s.getColor().alpha = (short) (120 + random.nextInt(136));
            streaks.add(s);
        }
    }

    private void updateStreak(Streak s) {
        // acceleration.x is the step to the right; acceleration.y the phase of the wobble
        s.getPosition().x += s.getAcceleration().x;
        // The y position is rebuilt each frame from the base height kept in velocity.y plus a sine
        // of amplitude 6, so a streak bobs at most 6 pixels up or down. Dividing frame by 8 makes
        // one wobble last about 50 frames.
        s.getPosition().y = s.getVelocity().y + (float) Math.sin(frame / 8.0 + s.getAcceleration().y) * 6;
        if (s.getPosition().x > screenWidth) {
            Bitmap bmp = windBitmaps.get(s.type);
            // Restarting at minus the bitmap width puts the streak just past the left edge, so it
            // slides in instead of popping into view. A new base height in the top half varies its
            // path.
            s.getPosition().x = -(bmp != null ? bmp.getWidth() : 0);
            s.getVelocity().y = random.nextFloat() * screenHeight / 2;
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // CLEAR wipes the whole canvas because the streaks are redrawn from scratch each frame.
        // The mode is then set back to SRC_OVER so the bitmaps blend normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        int alpha = paint.getAlpha();
        for (int i = 0; i < streaks.size(); i++) {
            Streak s = streaks.get(i);
            Bitmap bmp = windBitmaps.get(s.type);
            if (bmp != null && !bmp.isRecycled()) {
                // Scales the streak's alpha by the paint's alpha: a streak alpha of 200 with a
                // paint alpha of 128 draws at 200 * 128 / 255 = 100.
                paint.setAlpha(s.getColor().alpha * alpha / 255);
                canvas.drawBitmap(bmp, s.getPosition().x, s.getPosition().y, paint);
            }
        }
        // Puts back the caller's alpha, which the loop changed.
        paint.setAlpha(alpha);

        // Movement comes after drawing, so the first frame shows the positions set in initStreaks.
        frame++;
        for (int i = 0; i < streaks.size(); i++) {
            updateStreak(streaks.get(i));
        }
    }

    @Override
    protected void initialize() {
        loadWindBitmaps();
        initStreaks();
    }

    @Override
    public int getType() {
        return 24;
    }

    @Override
    public int getBackground() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 20;
    }

    @Override
    public void release() {
        for (Bitmap bmp : windBitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}
