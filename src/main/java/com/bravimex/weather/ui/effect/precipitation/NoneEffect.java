/*
 * An empty weather effect: drawing, setup and release are no-ops, and its type, background
 * resource and duration are all zero.
 */
package com.bravimex.weather.ui.effect.precipitation;

import android.content.Context;
import android.graphics.Canvas;

public class NoneEffect extends WeatherEffect {

	public NoneEffect(Context context) {
		super(context);
	}
	
	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	protected void initialize() {

	}

	@Override
	public int getType() {
		return 0;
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
		
	}
}
