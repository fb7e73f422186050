/*
 * A text view that takes the application's shared typeface during construction, whichever
 * constructor is used.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyTypeface();
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}
	
	public FontTextView(Context context) {
		super(context);
		applyTypeface();
	}
	
	/**
	 * Calls super.setTypeface directly. With no application object nothing changes, and any
	 * exception is logged as a warning, so construction still ends with the default font.
	 */
	private void applyTypeface() {		
		try {
			WeatherApplication app = WeatherApplication.getInstance();
			if(app != null) {
				super.setTypeface(app.getTypeface());
			}
		} catch (Exception e) {
			Logger2.warn("FontTextView", "changeTypeFace : " + e.toString());
		}

	}
}
