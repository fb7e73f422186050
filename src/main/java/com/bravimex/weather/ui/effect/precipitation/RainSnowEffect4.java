/*
 * Animates rain-drop bitmaps falling over the screen together with four lightning bolts revealed
 * one after another on a repeating ten-second cycle. The constructor reads the screen size, and
 * initialize, run through start, loads the five drop bitmaps, seeds the drops, configures the
 * paints and precomputes each bolt's point list. Each draw call wipes the canvas, advances at most
 * one bolt's reveal, draws and moves the drops, and refills them once every drop has expired.
 * lastTime is the shared clock that the bolt schedule measures against.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weather.R;
import com.bravimex.weather.ui.effect.particle.Line;

import java.util.ArrayList;
import java.util.Random;

public class RainSnowEffect4 extends WeatherEffect {
	/**
	 * Used for drop placement; generateBolt declares its own local Random that shadows this field.
	 */
	private static Random random = new Random();

	private int duration;
	private ArrayList<Line> drops = new ArrayList<Line>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	static class BoltPoint {
        float x, y;
        public BoltPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
	}
	
	/**
	 * Each bolt has a point list, a count of leading points to draw on the next reveal frame, and
	 * a done flag; the count grows by 20 per frame and goes back to 0 when the flag is set.
	 */
	private ArrayList<BoltPoint> firstBolt = new ArrayList<BoltPoint>();
	private int firstCount = 0;
	private boolean firstDone = false;

	private ArrayList<BoltPoint> secondBolt = new ArrayList<BoltPoint>();
	private int secondCount = 0;
	private boolean secondDone = false;
	
	private ArrayList<BoltPoint> thirdBolt = new ArrayList<BoltPoint>();
	private int thirdCount = 0;
	private boolean thirdDone = false;
	
	private ArrayList<BoltPoint> fourthBolt = new ArrayList<BoltPoint>();
	private int fourthCount = 0;
	private boolean fourthDone = false;

	/**
	 * Start of the current bolt cycle in milliseconds; the bolts begin 1, 3, 5 and 7 seconds after
	 * it.
	 */
	private long lastTime = 0;
	
	public Paint corePaint = new Paint();
	public Paint haloPaint = new Paint();
	public Paint glowPaint = new Paint();
	public Paint outerGlowPaint = new Paint();
	
	private Paint bitmapPaint = new Paint();

	public RainSnowEffect4(Context context) {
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

	private void initDrops() {
		int size = 20;
		for (int i = 0; i < size; i ++) {
			// type comes from nextInt(5), so it is 0 to 4 and indexes one of the five bitmaps from
			// loadBitmaps; endTime lies 1000 to 1999 ms from now.
			drops.add(new Line(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * screenHeight, 35.0f + random.nextFloat() * 7, System.currentTimeMillis() + 1000 + random.nextInt(1000)));
		}
	}
	
	private void drawDrops(Canvas canvas, Paint paint) {
		Line line = null;
		
		for (int i = 0; i < drops.size(); i++) {
			line = drops.get(i);
			
			canvas.drawBitmap(bitmaps.get(line.type), line.getPosition().x, line.getPosition().y, paint);
		}
	}

	private void updateDrop(Line line) {
		
		// A drop past the bottom or right edge is removed if its endTime has passed, otherwise it
		// wraps to the top at a new random x, so drops keep cycling until they expire.
		if (line.getPosition().x > screenWidth || line.getPosition().y > screenHeight) {
			
			if (System.currentTimeMillis() > line.endTime) {
				drops.remove(line);
				return;
			} else {
				line.getPosition().y = 0;
				line.getPosition().x = random.nextFloat() * screenWidth;
			}
		}
		
		line.getPosition().y += line.getVelocity().y;
	}
	
	private void initPaints() {
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		
	    // first calculate the main core of the bolt
		corePaint.setAntiAlias(true);
		corePaint.setDither(true);
		corePaint.setColor(Color.argb(255, 255, 255, 255));
		corePaint.setStrokeWidth(3.0f);
		corePaint.setStyle(Paint.Style.STROKE);
		corePaint.setStrokeJoin(Paint.Join.ROUND);
		corePaint.setStrokeCap(Paint.Cap.ROUND);

		// now calculate the halo around the core
		haloPaint.setAntiAlias(true);
		haloPaint.setDither(true);
		haloPaint.setColor(Color.argb(180, 255, 255, 255));
		haloPaint.setStrokeWidth(5.0f);
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setStrokeJoin(Paint.Join.ROUND);
		haloPaint.setStrokeCap(Paint.Cap.ROUND);

		// calculate the purple glow which surrounds the halo
		glowPaint.set(haloPaint);
		glowPaint.setColor(Color.parseColor("#6669FD"));
		glowPaint.setAlpha(80);
		glowPaint.setStrokeWidth(50.0f);
		glowPaint.setMaskFilter(new BlurMaskFilter(50.0f, BlurMaskFilter.Blur.NORMAL));
		
		outerGlowPaint.set(haloPaint);
		outerGlowPaint.setColor(Color.parseColor("#6973BD"));
		outerGlowPaint.setStrokeWidth(50.0f);
		outerGlowPaint.setMaskFilter(new BlurMaskFilter(100.0f, BlurMaskFilter.Blur.NORMAL));
	}

	/**
	 * Midpoint displacement: the midpoint is pushed by up to displace on each axis, since (1 -
	 * 2·nextFloat) lies in (-1, 1], and each half recurses with displace halved by integer
	 * division. Below 3 both endpoints are appended, so neighbouring leaves add their shared point
	 * twice. From 300 the splits happen at 300, 150, 75, 37, 18, 9 and 4, giving 2^7 = 128 leaves
	 * and 256 points.
	 */
	public void generateBolt(float x1, float y1, float x2, float y2, int displace, ArrayList<BoltPoint> bolts) {
		
		Random random = new Random();
		
		if (displace < 3) {
			bolts.add(new BoltPoint(x1, y1));
			bolts.add(new BoltPoint(x2, y2));
		} else {
			float mid_x = (x2 + x1) / 2;
			float mid_y = (y2 + y1) / 2;

			mid_x += (1 - random.nextFloat() * 2) * displace;
			mid_y += (1 - random.nextFloat() * 2) * displace;

			generateBolt(x1, y1, mid_x, mid_y, displace / 2, bolts);
			generateBolt(mid_x, mid_y, x2, y2, displace / 2, bolts);
		}
	}

	@Override
	public void draw(Canvas canvas) {

		if (canvas == null) return;

		// Drawing with CLEAR erases the whole canvas to transparent so the previous frame does not
		// persist; SRC_OVER is restored so the paths and bitmaps drawn later blend normally.
		corePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawPaint(corePaint);
	    corePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	    
	    haloPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawPaint(haloPaint);
	    haloPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	    
	    glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawPaint(glowPaint);
	    glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	    
		// Only one branch runs per frame, so the bolts appear strictly in order: while the first
		// is unfinished, the later time checks also fail until it is done.
		if(firstDone == false && System.currentTimeMillis() - lastTime > 1000) {

			Path path = new Path();
		    
			// Draws only the first firstCount points so the bolt appears to grow downward; on its
			// first reveal frame firstCount is 0 and the path is empty.
			for(int i = 0; i < firstCount; i++) {
				if(i == 0) {
					path.moveTo(firstBolt.get(i).x, firstBolt.get(i).y);
				} else {
					path.lineTo(firstBolt.get(i).x, firstBolt.get(i).y);
				}
			}
			
			canvas.drawPath(path, glowPaint);
			canvas.drawPath(path, haloPaint);
			canvas.drawPath(path, corePaint);
			
			// With 129 points left after deduplication, frames draw 0, 20, … 120 points, and the
			// count reaching 140 on the seventh frame marks the bolt done.
			firstCount += 20;
			if(firstCount >= firstBolt.size()) {
				firstDone = true;
				firstCount = 0;
			}
			
		} else if (secondDone == false && System.currentTimeMillis() - lastTime > 3000) {

			Path second = new Path();
			
			for(int i = 0; i < secondCount; i++) {
				if(i == 0) {
					second.moveTo(secondBolt.get(i).x, secondBolt.get(i).y);
				} else {
					second.lineTo(secondBolt.get(i).x, secondBolt.get(i).y);
				}
			}
			
			canvas.drawPath(second, glowPaint);
			canvas.drawPath(second, haloPaint);
			canvas.drawPath(second, corePaint);
			
			secondCount += 20;
			if(secondCount >= secondBolt.size()) {
				secondDone = true;
				secondCount = 0;
			}
			
		} else if (thirdDone == false && System.currentTimeMillis() - lastTime > 5000) {

			Path second = new Path();
			
			for(int i = 0; i < thirdCount; i++) {
				if(i == 0) {
					second.moveTo(thirdBolt.get(i).x, thirdBolt.get(i).y);
				} else {
					second.lineTo(thirdBolt.get(i).x, thirdBolt.get(i).y);
				}
			}
			
			canvas.drawPath(second, glowPaint);
			canvas.drawPath(second, haloPaint);
			canvas.drawPath(second, corePaint);
			
			thirdCount += 20;
			if(thirdCount >= thirdBolt.size()) {
				thirdDone = true;
				thirdCount = 0;
			}
			
		} else if (fourthDone == false && System.currentTimeMillis() - lastTime > 7000) {

			Path second = new Path();
			
			for(int i = 0; i < fourthCount; i++) {
				if(i == 0) {
					second.moveTo(fourthBolt.get(i).x, fourthBolt.get(i).y);
				} else {
					second.lineTo(fourthBolt.get(i).x, fourthBolt.get(i).y);
				}
			}
			
			canvas.drawPath(second, glowPaint);
			canvas.drawPath(second, haloPaint);
			canvas.drawPath(second, corePaint);
			
			fourthCount += 20;
			if(fourthCount >= fourthBolt.size()) {
				fourthDone = true;
				fourthCount = 0;
			}
			
		} else if(System.currentTimeMillis() - lastTime > 10000) {
			lastTime = System.currentTimeMillis() ;
			firstDone = false;
			secondDone = false;
			thirdDone = false;
			fourthDone = false;
		}
		
		drawDrops(canvas, bitmapPaint);

		// Walks backwards because updateDrop may remove the current element, which would shift
		// later indices in a forward loop.
		for(int i = drops.size() - 1; i >= 0; i--) {
			updateDrop(drops.get(i));
		}
		
		// When every drop has expired a fresh set of 20 is created; duration, returned by
		// getDuration, is 100 on that frame and 15 otherwise.
		if (drops.size() == 0) {
			initDrops();
			
		    duration = 100;
		} else {
		    duration = 15;
		}
	}

	@Override
	protected void initialize() {
		loadBitmaps();
		initDrops();
		initPaints();
		initBolts();
		
		// lastTime is set only while still 0, so repeated initialize calls keep the cycle's
		// original start.
		synchronized(this) {
			if (lastTime == 0) {
				lastTime = System.currentTimeMillis();
	    	}
		}
	}
	
	private void initBolts() {
		// Each generated bolt is filtered backwards, keeping earlier indices valid, removing every
		// point that shares its x or y with its predecessor; this drops the duplicated joint
		// between adjacent leaf segments.
		generateBolt(100, 0, 600, 1900, 300, firstBolt);
		
		for(int i = firstBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = firstBolt.get(i);
			BoltPoint p1 = firstBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				firstBolt.remove(i);
			}
		}
		
		generateBolt(100, 0, 700, 1800, 300, secondBolt);

		for(int i = secondBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = secondBolt.get(i);
			BoltPoint p1 = secondBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				secondBolt.remove(i);
			}
		}
		
		generateBolt(500, 0, 900, 1900, 300, thirdBolt);
		
		for(int i = thirdBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = thirdBolt.get(i);
			BoltPoint p1 = thirdBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				thirdBolt.remove(i);
			}
		}
		
		generateBolt(600, 0, 800, 1900, 300, fourthBolt);
		
		for(int i = fourthBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = fourthBolt.get(i);
			BoltPoint p1 = fourthBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				fourthBolt.remove(i);
			}
		}
	}

	@Override
	public int getType() {
		return 23;
	}

	@Override
	public long getDuration() {
		return duration;
	}
	
	@Override
	public int getBackground() {
		return R.drawable.rain_snow_bg;
	}
	
	@Override
	public void release() {
		// drawDrops draws from this list, so no draw call may follow once these bitmaps are
		// recycled.
		if (bitmaps != null && bitmaps.size() > 0) {
			for(Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}
