/*
 * Base class for the weather animations, keeping the context, resources and screen metrics that
 * subclasses draw against. start runs the subclass's initialize and then marks the effect started,
 * and drawEffect by default forwards to draw without using the paint.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;

public abstract class WeatherEffect {
	protected Context context;
	
	protected Resources resources;
	
	protected float screenWidth;
	protected float screenHeight;
	protected int screenDensity;
	private SurfaceView surfaceView;
	
	private boolean started;
	
	WeatherEffect(Context context) {
		this(context, null);
	}
	
	WeatherEffect(Context context, SurfaceView view) {
		this.context = context;
		this.resources = context.getResources();
		this.surfaceView = view;
	}
	
	protected int getSurfaceHeight() {
		// Returns 0 when the object was built through the one-argument constructor, which passes a
		// null view.
		return (surfaceView != null) ? surfaceView.getHeight() : 0;
	}
	
	/**
	 * Subclasses call this from their constructors so the screen width and height are known before
	 * initialize runs.
	 */
	protected void initScreenMetrics() {
		// get the screen metrics
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
	}
	
	public void drawEffect(Canvas canvas, Paint paint) {
		draw(canvas);
	}

	public abstract void draw(Canvas canvas);
	
	public boolean isStarted() {
		return started;
	}
	
	public abstract int getType();
	public abstract int getBackground();
	public abstract long getDuration(); 
	
	public void reset() {
	}
	
	public void start() {
		initialize();
		started = true;
	}
	
	public boolean isStatic() {
		return false;
	}
	
	public void pause() {
	}
	
	protected abstract void initialize();
	public abstract void release();
}
