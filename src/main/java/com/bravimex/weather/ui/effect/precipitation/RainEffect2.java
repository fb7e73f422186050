/*
 * Draws rain confined to the top half of the screen, with faint white ovals spreading where some
 * drops land. initialize decodes five drop bitmaps and seeds 30 drops. Every drawEffect call
 * clears the canvas and draws drops and ripples in their current state, and only afterwards
 * advances both, so each frame shows what the previous frame computed. updateDrops creates
 * ripples, and updateRipples grows, fades and removes them; the ripple list is what links the two.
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

public class RainEffect2 extends WeatherEffect {
    private static Random random = new Random();;

    private float halfHeight;
    /**
     * Paint alpha scaled to 0..1. It is refreshed on every drawEffect call and multiplies each
     * ripple's own alpha.
     */
    private float alpha;
    private ArrayList<Line> drops = new ArrayList();
    private ArrayList<Sprite> ripples = new ArrayList();
    private ArrayList<Bitmap> bitmaps = new ArrayList();

    public RainEffect2(Context context) {
        super(context);
        initScreenMetrics();
        // Drops live above this line, and passing it counts as landing.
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
                    random.nextFloat() * halfHeight, 15 + random.nextFloat() * 5,
                    -1L));
        }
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
        for (Line drop: drops) {
            // A drop lands once it passes halfHeight or the right edge. On landing, nextInt(15)
            // returning 1 gives a 1-in-15 chance of a ripple, placed at the bottom of the drop's
            // bitmap by adding the bitmap height to y.
            if (drop.getVelocity().x > screenWidth || drop.getVelocity().y > halfHeight) {
                if(random.nextInt(15) == 1) {
                    float x = drop.getVelocity().x;
                    float y = drop.getVelocity().y + bitmaps.get(drop.type).getHeight();
                    Sprite ripple = new Sprite(50, 20, x, y);
                    ripple.getColor().alpha = 120;
                    ripples.add(ripple);
                }

                drop.getVelocity().x = random.nextFloat() * screenWidth;
                // The recycled drop restarts at a random column with y set straight to its fall
                // step rather than to 0, so it appears one step below the top.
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
            // Ripple alpha is scaled by the paint's alpha. For example, a ripple at 120 under a
            // paint alpha of 128 (multiplier about 0.502) is stroked at 60.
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

            // A ripple lives while it is under 100 wide, under 40 high and has alpha above 0.
            // Starting from alpha 120, it fades out after 50 steps of 2.4. Because height is width
            // / 2.5, a width of 100 gives a height of 40, so the two size caps are reached
            // together.
            if (ripple.getSize().width < 100 && ripple.getSize().height < 40
                    && ripple.getColor().alpha > 0) {
                ripple.getColor().alpha -= 2.4f;
                ripple.getSize().width += 1;
                // Height follows width at a ratio of 2.5; for example, width 61 gives (int) 24.4 =
                // 24.
                ripple.getSize().height = (int) (ripple.getSize().width / 2.5f);
                // Re-centres the oval on getPosition2 at every step so it grows outward evenly.
                // For example, width 60 and height 24 put the top-left corner 30 to the left of
                // and 12 above that point.
                ripple.getVelocity().x = ripple.getPosition2().x - ripple.getSize().width / 2;
                ripple.getVelocity().y = ripple.getPosition2().y - ripple.getSize().height / 2;
            } else {
                // Removing through the iterator lets the list shrink during the loop without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawEffect(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            alpha = paint.getAlpha() / 255.0f;
            drawDrops(canvas, paint);
            drawRipples(canvas, paint);
            // updateDrops runs before updateRipples, so a ripple created this frame is already
            // grown once before it is first drawn on the next frame.
            updateDrops();
            updateRipples();
        }
    }

    @Override
    protected void initialize() {
        loadBitmaps();
        resetDrops();
    }

    @Override
    public int getType() {
        return 12;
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
