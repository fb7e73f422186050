/*
 * Keeps 30 snowflake bitmaps drifting through the top half of the screen, redrawn onto a cleared
 * canvas each frame. initialize loads four flake bitmaps and creates the flakes, whose type 0–3
 * indexes that list, so it must run before drawing. drawEffect draws every flake and then advances
 * it. A flake that passes the right edge or half the screen height wraps to the top at a random x,
 * so none are removed and the count stays at 30. Opacity comes only from the paint passed in, with
 * no per-flake fading.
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
import com.bravimex.weather.ui.effect.particle.Particle2;
import com.bravimex.weather.ui.effect.particle.Streak;

import java.util.ArrayList;
import java.util.Random;

public class SnowEffect extends WeatherEffect {
	
	/**
	 * Shared across all instances.
	 */
	private static Random random = new Random();
	private ArrayList<Particle2> particles = new ArrayList<Particle2>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public SnowEffect(Context context) {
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
	 * Each flake starts at a random x and a random y in the top half.
	 */
	private void initParticles() {                
        for (int i = 0; i < 30; i++) {
        	particles.add(new Streak(random.nextInt(4), 
                    random.nextFloat() * screenWidth, random.nextFloat() * 
                    (screenHeight / 2.0f), 1 - random.nextFloat() * 2, 2));
        }
	}
	
	/**
	 * CLEAR wipes the canvas first so the last frame's flakes vanish. SRC_OVER is then restored so
	 * the bitmaps blend instead of erasing.
	 */
	private void drawParticles(Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        
		for (int i = 0; i < particles.size(); i++) {
            Particle2 p = particles.get(i);
            canvas.drawBitmap(bitmaps.get(p.type), p.getVelocity().x, p.getVelocity().y, paint);
        }
	}
	
	/**
	 * getVelocity() acts as the flake's position here. It is reset to the top when the flake
	 * leaves the area, then moved by getAcceleration() every frame.
	 */
	private void updateParticle(Particle2 s) {
        if ((s.getVelocity().x > screenWidth) || (s.getVelocity().y > screenHeight / 2.0f)) {
            s.getVelocity().y = 0;
            s.getVelocity().x = random.nextFloat() * screenWidth;
        }
        
        s.getVelocity().x += s.getAcceleration().x;
        s.getVelocity().y += s.getAcceleration().y;
    }

	@Override
	public void draw(Canvas canvas) {
        
	}

	@Override
	public void drawEffect(Canvas canvas, Paint paint) {
		if (canvas == null || paint == null) return;
		
		drawParticles(canvas, paint);
		
		// Because updating happens after drawing, each move shows up on the next frame.
		for (int i = 0; i < particles.size(); i++) {
	    	updateParticle(particles.get(i));
	   }
    }

	@Override
	protected void initialize() {
		loadBitmaps();
		initParticles();
	}
	
	@Override
	public int getType() {
		return 18;
	}
	
	@Override
	public int getBackground() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}
	
	/**
	 * Recycles the loaded bitmaps, after which they can no longer be drawn.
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
