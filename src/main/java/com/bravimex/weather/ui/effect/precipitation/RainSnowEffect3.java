/*
 * Renders mixed rain and snow falling through the top half of the screen, with occasional stroked
 * oval splashes where particles leave that area. initialize loads nine bitmaps, rain at indexes
 * 0–4 and snow at 5–8, then creates 45 particles whose type selects their bitmap, so the load
 * order must match. Each drawEffect call clears the canvas, draws the particles and then the
 * splashes, and only afterwards advances them. Particles are never removed: one that passes the
 * right edge or the half-height line wraps to the top at a random x, so the count stays at 45.
 * Splashes grow, fade and are dropped.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weather.R;
import com.bravimex.weather.ui.effect.particle.Line;
import com.bravimex.weather.ui.effect.particle.Particle2;
import com.bravimex.weather.ui.effect.particle.Sprite;
import com.bravimex.weather.ui.effect.particle.Streak;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainSnowEffect3 extends WeatherEffect {
	private static Random random = new Random();
	/**
	 * Incoming paint opacity as a 0–1 factor, read each frame and applied to the splash alpha.
	 */
	private float alpha;
	private ArrayList<Particle2> particles = new ArrayList<Particle2>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Splashes spawned by wrapping particles. Each one grows and fades every frame until
	 * updateSplashes drops it.
	 */
	private ArrayList<Sprite> splashes = new ArrayList<Sprite>();
	
	public RainSnowEffect3(Context context) {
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
	
	
	/**
	 * The caps always yield exactly 30 Line rain drops and 15 Streak snowflakes. A roll of 0–4
	 * picks rain and 5–8 picks snow, but once one kind reaches its cap every later roll goes to
	 * the other kind. Because the two caps add up to the 45 iterations, neither can be exceeded.
	 * Every particle starts at a random x in the top half.
	 */
	private void initParticles() {
        int rainCounter = 0;
        int snowCounter = 0;                    
        
        for (int i = 0; i < 45; i++) {
            int type = random.nextInt(9);
            //Rain
            if (type < 5) {                                
                if (rainCounter < 30) {
                    particles.add(new Line(type, random.nextFloat() * screenWidth, 
                        random.nextFloat() * (screenHeight / 2.0f), random.nextFloat() * 5 + 10, -1));
                    rainCounter += 1;
                }
                else {
                    // Re-rolled into 5–8 so that a rain roll turned into snow still indexes a snow
                    // bitmap.
                    type = random.nextInt(4) + 5;                                                                
                    particles.add(new Streak(type, random.nextFloat() * screenWidth, random.nextFloat() * 
                            (screenHeight / 2.0f), 1 - random.nextFloat() * 2, 2));
                    snowCounter += 1;                    
                }
            }
            else {                            
                if (snowCounter < 15) {                    
                    particles.add(new Streak(type, random.nextFloat() * screenWidth, random.nextFloat() * 
                            (screenHeight / 2.0f), 1 - random.nextFloat() * 2, 2));                    
                    snowCounter += 1;
                }
                else {                
                    // Re-rolled into 0–4 so that it indexes a rain bitmap.
                    type = random.nextInt(5);
                    particles.add(new Line(type, random.nextFloat() * screenWidth, random.nextFloat() * 
                            (screenHeight / 2.0f), random.nextFloat() * 5 + 10, -1));
                    rainCounter += 1;
                }
            }                
        }
    }
	
	/**
	 * Clears the canvas to transparent and restores normal blending. It then draws each particle's
	 * bitmap at the point held in getVelocity(), which this code uses as the position.
	 */
	private void drawParticles(Canvas canvas, Paint paint) {                
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));         
        
        for (int i = 0; i < particles.size(); i++) {
            Particle2 s = particles.get(i);                    
            canvas.drawBitmap(bitmaps.get(s.type), s.getVelocity().x, s.getVelocity().y, paint);                                    
        }        
    }
	
	private void updateParticle(Particle2 s) {

        // Out of bounds means past the right edge or below half the screen height. The particle is
        // recycled rather than removed.
        if ((s.getVelocity().x > screenWidth) || (s.getVelocity().y > screenHeight / 2.0f)) {                             
            // occasionally leave a splash where the particle left the area
            if (random.nextInt(22) == 1) {
                float posX = s.getVelocity().x;
                // The splash is placed at the bottom of the particle's bitmap, with about a 1 in
                // 22 chance on each wrap.
                float posY = s.getVelocity().y + bitmaps.get(s.type).getHeight();
               
                Sprite splash = new Sprite(50, 20, posX, posY);                                                                 
                splash.getColor().alpha = 120;
                splashes.add(splash);                                
            }            
            // Restarts at the top at a random x. The acceleration step below still applies in this
            // same frame.
            s.getVelocity().y = 0;
            s.getVelocity().x = random.nextFloat() * screenWidth;
        }

        s.getVelocity().x += s.getAcceleration().x;
        s.getVelocity().y += s.getAcceleration().y;        

    }
	
	/**
	 * Draws each splash as a white 3 px stroked oval whose rectangle runs from its position to
	 * position plus size. Its alpha is scaled by the frame's opacity factor.
	 */
	private void drawSplashes(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3);

        for (Sprite s : splashes) {
            paint.setAlpha((int)(s.getColor().alpha * alpha));            
            float posX = s.getPosition().x;
            float posY = s.getPosition().y;
            float width = posX + s.getSize().width;
            float height = posY + s.getSize().height;
           
            canvas.drawOval(new RectF(posX, posY, width, height), paint);
        }
    }
	/**
	 * Each frame a splash loses 2.4 alpha, widens by 1, takes height width / 2.5 and is
	 * re-centred. It is removed through the iterator once its width reaches 100, its height
	 * reaches 40 or its alpha is no longer positive. For example, a splash at width 99 grows to
	 * 100 by 40 and is dropped on the next frame.
	 */
	private void updateSplashes() {
        Iterator<Sprite> iterator = splashes.iterator();         
        while (iterator.hasNext()) {
            Sprite s = iterator.next();
            if ((s.getSize().width < 100) && (s.getSize().height < 40) && 
                (s.getColor().alpha > 0)) {                
                
                s.getColor().alpha -= 2.4f;
                s.getSize().width += 1;
                s.getSize().height = (int)(s.getSize().width / 2.5f);
              
                // keep the growing splash centred on its origin
                s.getPosition().x = s.getPosition2().x - s.getSize().width / 2;
                s.getPosition().y = s.getPosition2().y - s.getSize().height / 2;
            }
            else {
                iterator.remove();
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
		drawParticles(canvas, paint);
		drawSplashes(canvas, paint);
		
		// An enhanced for loop is fine here because updateParticle never removes from the list.
		for (Particle2 p : particles) {
			updateParticle(p);
		}
		// Splashes added during the particle pass are updated in the same frame.
		updateSplashes();
	}

	@Override
	protected void initialize() {
		loadBitmaps();
	    initParticles();
	}

	@Override
	public int getType() {
		return 16;
	}

	@Override
	public int getBackground() {
		return 0;
	}
	
	@Override
    public long getDuration() {
        return 15;
    }

	/**
	 * Recycles the nine loaded bitmaps, after which the effect can no longer be drawn.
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
