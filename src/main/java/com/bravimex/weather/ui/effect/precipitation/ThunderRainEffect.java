/*
 * Animates rain confined to the upper half of the screen, ripple ovals that sometimes spawn where
 * a drop leaves that band, and two lightning bolts revealed on a ten-second cycle. It overrides
 * drawEffect rather than draw, so the caller's paint draws the drops and ripples, and that paint's
 * alpha, read at each call, fades the ripples and bolts. Each drawEffect clears the canvas, draws
 * drops and ripples, advances them for the next frame and then draws the bolts on top. reset
 * clears the clock so the bolt cycle restarts on the next call.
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
import android.graphics.RectF;

import com.bravimex.weather.R;
import com.bravimex.weather.ui.effect.particle.Line;
import com.bravimex.weather.ui.effect.particle.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ThunderRainEffect extends WeatherEffect {
	private static Random random = new Random();
	/**
	 * Caller paint alpha scaled to the range 0 to 1.
	 */
	private float alpha;

	/**
	 * Computed in the constructor after initScreenMetrics has filled screenHeight.
	 */
	private float halfHeight;

	private ArrayList<Line> drops = new ArrayList<Line>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<Sprite> ripples = new ArrayList<Sprite>();

	static class BoltPoint {
        float x, y;
        public BoltPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
	}
	
	private ArrayList<BoltPoint> firstBolt = new ArrayList<BoltPoint>();
	private int firstCount = 0;
	private boolean firstDone = false;

	private ArrayList<BoltPoint> secondBolt = new ArrayList<BoltPoint>();
	private int secondCount = 0;
	private boolean secondDone = false;

	private long lastTime = 0;
	
	public Paint corePaint = new Paint();
	public Paint haloPaint = new Paint();
	public Paint glowPaint = new Paint();
	
	private Paint bitmapPaint = new Paint();

	public ThunderRainEffect(Context context) {
		super(context);
		initScreenMetrics();
		this.halfHeight = screenHeight / 2;
	}

	private void loadBitmaps() {
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain1));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain2));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain3));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain4));
		bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.rain5));
	}

	private void initDrops() {
		drops.clear();

		int size = 30;
		for (int i = 0; i < size; i ++) {
			// Starting y lies in the upper half; endTime is -1 because these drops are never
			// removed.
			drops.add(new Line(random.nextInt(5), random.nextFloat() * screenWidth, random.nextFloat() * halfHeight, 10.0f + random.nextFloat() * 5, -1));
		}
	}

	private void clearCanvas(Canvas canvas, final Paint paint) {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawPaint(paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}
	
	private void drawDrops(Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		// The caller's paint carries CLEAR only for this one drawPaint, which wipes the whole
		// canvas before the drops are drawn.
		clearCanvas(canvas, paint);
		
		for (Line line : drops) {
			canvas.drawBitmap(bitmaps.get(line.type), line.getPosition().x, line.getPosition().y, paint);
		}
	}

	private void updateDrops() {

		for (Line line : drops) {
			if (line.getPosition().x > screenWidth || line.getPosition().y > halfHeight) {
				// small chance of a ripple occurring if the raindrop is past
				// mid-screen
				if (random.nextInt(15) == 1) {
					float posX = line.getPosition().x;
					float posY = line.getPosition().y + bitmaps.get(line.type).getHeight();
					Sprite s = new Sprite(50, 20, posX, posY);
					s.getColor().alpha = 120;
					
					ripples.add(s);
				}

				// either way put the raindrop back up the screen at a random x
				line.getPosition().x = random.nextFloat() * screenWidth;
				// Setting y to one velocity step rather than 0 places the drop as if it had
				// already fallen one frame from the top.
				line.getPosition().y = line.getVelocity().y;
			} else {
				line.getPosition().y += line.getVelocity().y;
			}
		}
	}

	private void drawRipples(Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3.0f);
		
		for (Sprite sprite : ripples) {
			// Ripple alpha is scaled by the caller's alpha, so a ripple at 60 with alpha 0.5 is
			// drawn at 30.
			paint.setAlpha((int) (sprite.getColor().alpha * alpha));
			RectF oval = new RectF(sprite.getPosition().x, sprite.getPosition().y,
					sprite.getPosition().x + sprite.getSize().width,
					sprite.getPosition().y + sprite.getSize().height);
			canvas.drawOval(oval, paint);
			
		}
	}
	
	private void updateRipples() {
		// Iterator.remove lets finished ripples be dropped during the walk without a
		// ConcurrentModificationException.
		Iterator<Sprite> iterator = ripples.iterator();
		while(iterator.hasNext()) {
			Sprite sprite = iterator.next();
			
			// Alpha falls 2.4 per frame, so from 120 it reaches 0 after 50 frames; height follows
			// width / 2.5 truncated, so width 60 gives 24 and height reaches 40 at width 100.
			if (sprite.getSize().width < 100 && sprite.getSize().height < 40 && sprite.getColor().alpha > 0) {

				sprite.getColor().alpha -= 2.4f;
				sprite.getSize().width += 1.0f;
				sprite.getSize().height = (int) (sprite.getSize().width / 2.5f);
				// Recentres the oval on the getPosition2 point so it widens evenly to both sides.
				sprite.getPosition().x = sprite.getPosition2().x - sprite.getSize().width / 2;
				sprite.getPosition().y = sprite.getPosition2().y - sprite.getSize().height / 2;
			} else {
				iterator.remove();
			}
		}
	}

	private void drawBolts(Canvas canvas) {

		// The first bolt starts 1 s after lastTime and the second at 4 s; only one branch runs per
		// frame, so the second waits for the first to finish.
		if(firstDone == false && System.currentTimeMillis() - lastTime > 1000) {

			Path path = new Path();
		    
			for(int i = 0; i < firstCount; i++) {
				if(i == 0) {
					path.moveTo(firstBolt.get(i).x, firstBolt.get(i).y);
				} else {
					path.lineTo(firstBolt.get(i).x, firstBolt.get(i).y);
				}
			}
			
			// The 150 and 255 base alphas are scaled by the caller's alpha on every frame.
			glowPaint.setAlpha((int)(150 * alpha));
			haloPaint.setAlpha((int)(255 * alpha));
			corePaint.setAlpha((int)(255 * alpha));
			canvas.drawPath(path, glowPaint);
			canvas.drawPath(path, haloPaint);
			canvas.drawPath(path, corePaint);
			
			// Reveals two points per frame; with 33 points the count goes 0, 2, … 32, and reaching
			// 34 marks the bolt done after 17 frames.
			firstCount += 2;
			if(firstCount >= firstBolt.size()) {
				firstDone = true;
				firstCount = 0;
			}
			
		} else if (secondDone == false && System.currentTimeMillis() - lastTime > 4000) {

			Path second = new Path();
			
			for(int i = 0; i < secondCount; i++) {
				if(i == 0) {
					second.moveTo(secondBolt.get(i).x, secondBolt.get(i).y);
				} else {
					second.lineTo(secondBolt.get(i).x, secondBolt.get(i).y);
				}
			}
			
			glowPaint.setAlpha((int)(150 * alpha));
			haloPaint.setAlpha((int)(255 * alpha));
			corePaint.setAlpha((int)(255 * alpha));
			
			canvas.drawPath(second, glowPaint);
			canvas.drawPath(second, haloPaint);
			canvas.drawPath(second, corePaint);
			
			secondCount += 2;
			if(secondCount >= secondBolt.size()) {
				secondDone = true;
				secondCount = 0;
			}
			
		} else if(System.currentTimeMillis() - lastTime > 10000) {
			lastTime = System.currentTimeMillis() ;
			firstDone = false;
			secondDone = false;
		}
		
		
	}
	
	private void initPaints() {
		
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
		glowPaint.setAlpha(150);
		glowPaint.setStrokeWidth(25.0f);
		glowPaint.setMaskFilter(new BlurMaskFilter(25.0f, BlurMaskFilter.Blur.NORMAL));
		
	    // calculate the set of line segments that make up a bolt
		int factor = 70;
		// The bolts run from near the top-left and top-right corners down to three fifths of the
		// screen height, which the constructor has already measured.
		generateBolt(100, 0, 300, screenHeight * 3 / 5, factor, firstBolt);
		
		for(int i = firstBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = firstBolt.get(i);
			BoltPoint p1 = firstBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				firstBolt.remove(i);
			}
		}
		
		generateBolt(screenWidth - 100, 0, screenWidth / 2, screenHeight * 3 / 5, factor, secondBolt);

		for(int i = secondBolt.size() - 1; i >= 0; i--) {
			if(i == 0) continue;
			BoltPoint p = secondBolt.get(i);
			BoltPoint p1 = secondBolt.get(i - 1);
			if(p.x == p1.x || p.y == p1.y) {
				secondBolt.remove(i);
			}
		}

	}

	/**
	 * Offsets the midpoint by up to displace on each axis and recurses on both halves with
	 * displace halved, appending both endpoints once displace falls below 3.
	 */
	private void generateBolt(float x1, float y1, float x2, float y2, int displace, ArrayList<BoltPoint> bolts) {
		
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
		
	}
	
	@Override
	public void drawEffect(Canvas canvas, Paint paint) {

		if (canvas == null || paint == null) {
			return;
		}
		
		// After reset zeroes lastTime, the next call restarts the bolt schedule from the current
		// time.
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
		}
		
		alpha = paint.getAlpha() / 255.0f;
		
		drawDrops(canvas, paint);
		drawRipples(canvas, paint);

		// Updates follow drawing, so the positions computed here appear on the next frame.
		updateDrops();
		updateRipples();
		
		drawBolts(canvas);
	}

	@Override
	protected void initialize() {
		loadBitmaps();
		
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		
		initDrops();
		
		initPaints();
		
		lastTime = System.currentTimeMillis();
	}

	@Override
	public int getType() {
		return 22;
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
		if (bitmaps != null && bitmaps.size() > 0) {
			for(Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	public void reset() {
		// drawEffect reseeds the zeroed clock on its next call, so both bolts replay from the 1 s
		// mark.
		lastTime = 0;
		firstDone = false;
		secondDone = false;
	}
}
