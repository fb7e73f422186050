/*
 * Animates snowflake bitmaps that fade in and out over a lifetime of roughly 3.5 to 4.5 seconds,
 * redrawn onto a freshly cleared canvas every frame. initialize loads four flake bitmaps and seeds
 * 50 flakes across the screen, and it must run before drawing because each flake's type indexes
 * that bitmap list. drawEffect is the per-frame entry point. It draws the flakes whose start time
 * has passed, then advances or removes each one, and adds 50 staggered flakes once fewer than 12
 * remain. A Streak's phase and duration fields hold absolute start and end times in milliseconds,
 * and this code uses getVelocity() as the drawing position.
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

public class FadingSnowEffect extends WeatherEffect {

	private static Random random = new Random();
	/**
	 * Opacity of the incoming paint as a 0–1 factor. It is refreshed at the start of each
	 * drawEffect call and multiplied into each flake's own alpha.
	 */
	private float alpha;
	private ArrayList<Streak> particles = new ArrayList<Streak>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public FadingSnowEffect(Context context) {
		super(context);
		initScreenMetrics();
	}
	
	private void loadBitmaps() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow1));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow2));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow3));
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.snow4));        
    }
	/**
	 * At start, all 50 flakes begin now and are spread over the full screen. Later batches sit in
	 * the top half and start up to 3 s late, so they appear gradually. Each flake ends 3500–4499
	 * ms after creation, so one delayed by 2000 ms is visible for only about 1500–2500 ms.
	 */
	private void spawnFlakes(boolean atStart) {                        
        if (atStart) {                        
            for (int i = 0; i < 50; i++) {
                particles.add(new Streak(random.nextInt(4), 
                        random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                        1 - random.nextFloat() * 2, 8 + 8 * random.nextFloat(), System.currentTimeMillis(), 
                        System.currentTimeMillis() + 3500 + random.nextInt(1000), (short)0));                
            }  
        }
        else { 
            for (int i = 0; i < 50; i++) {
                particles.add(new Streak(random.nextInt(4), 
                        random.nextFloat() * screenWidth, random.nextFloat() * screenHeight / 2,
                        1 - random.nextFloat() * 2, 8 + 8 * random.nextFloat(), System.currentTimeMillis() + 
                        random.nextInt(3000), System.currentTimeMillis() + 3500 + random.nextInt(1000), (short)0));
            }
        }                                                  
    }
	
	private void drawFlakes(Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
    	// CLEAR wipes the whole canvas to transparent. SRC_OVER is then restored so the flakes
    	// blend normally instead of also clearing.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		for (int i = 0; i < particles.size(); i++) {
            Streak s = particles.get(i);

            // Flakes whose start time is still ahead are skipped, which keeps delayed spawns
            // hidden.
            if ((System.currentTimeMillis() > s.phase)) {                
                paint.setAlpha((int)(s.getColor().alpha * alpha));                
                canvas.drawBitmap(bitmaps.get(s.type), s.getVelocity().x, s.getVelocity().y, paint);
            }
        }
	}
	
	/**
	 * Removes a flake once its end time passes or it moves beyond the right or bottom edge.
	 * Otherwise it sets the flake's fade alpha and steps its position by the acceleration. Flakes
	 * that have not started yet are left untouched.
	 */
	private void updateFlake(Streak s) {

        long time = System.currentTimeMillis() - s.phase;
        long duration = s.duration - s.phase;

        if (time > 0) {                                     
            if (System.currentTimeMillis() > s.duration 
                || (s.getVelocity().x > screenWidth) || 
                s.getVelocity().y > screenHeight) {                
                particles.remove(s);
            }  
            else {
                // fade in during the first half of the lifetime, fade out during the second
                if (time < duration / 2) {                
                    s.getColor().alpha = (short)((float)time / ((float)duration / 2) * 255);
                }
                else {                
                    // For a 4000 ms lifetime, 1000 ms in gives 1000 / 2000 × 255 ≈ 127 on the way
                    // up, and 3000 ms in gives (1 − 0.75) × 2 × 255 ≈ 127 on the way down.
                    s.getColor().alpha = (short)((1 - (float)time / (float)duration) * 2 * 255);
                }

                s.getVelocity().x += s.getAcceleration().x;
                s.getVelocity().y += s.getAcceleration().y;
            }
        }

	}
	
	@Override
	public void draw(Canvas canvas) {
        
	}
	
	@Override
	public void drawEffect(Canvas canvas, Paint paint) {
		if (canvas == null || paint == null) return;
		
		alpha = paint.getAlpha() / 255.0f;
		drawFlakes(canvas, paint);
		
		// Iterates backwards because updateFlake can remove the current flake, which would shift
		// later indices in a forward loop.
		for (int i = particles.size() - 1; i >= 0; i--) {
	        updateFlake(particles.get(i));
	    }            

	    // Refill threshold: once the pool drops below 12, another 50 staggered flakes are added.
	    if (particles.size() < 12) {
	    	spawnFlakes(false);
	    }                
	}

	@Override
	protected void initialize() {
		loadBitmaps();
		spawnFlakes(true);
	}

	@Override
	public int getType() {
		return 17;
	}

	@Override
	public int getBackground() {
		return R.drawable.rain_snow_bg;
	}
	
	@Override
    public long getDuration() {
        return 15;
    }

	/**
	 * Recycles every loaded bitmap. A recycled bitmap cannot be drawn, so this belongs at the end
	 * of the effect's life.
	 */
	@Override
	public void release() {
		if (bitmaps != null && bitmaps.size() > 0) {
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
			    	bitmap.recycle();
				}
			}
		}
	}
}
