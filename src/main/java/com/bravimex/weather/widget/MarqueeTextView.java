/*
 * A text view that always reports itself focused. When built with attributes it uses the
 * application's shared typeface, while the context-only constructor keeps the default font.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}
	
	/**
	 * TextView runs marquee scrolling only for a focused or selected view, so returning true lets
	 * the text scroll without real focus.
	 */
	@Override
	public boolean isFocused() {		
		return true;
	}
	
	private void applyTypeface() {		
		try {
			WeatherApplication app = WeatherApplication.getInstance();
			if(app != null) {
				super.setTypeface(app.getTypeface());
			}
		} catch (Exception e) {
			Logger2.warn("MarqueeTextView", "changeTypeFace : " + e.toString());
		}

	}
}
