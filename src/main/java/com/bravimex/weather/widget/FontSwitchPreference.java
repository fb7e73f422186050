/*
 * A switch preference that applies the application's shared typeface to the title and summary of
 * its row each time the row is bound.
 */
package com.bravimex.weather.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather.application.WeatherApplication;

public class FontSwitchPreference extends SwitchPreference {

	
	public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FontSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontSwitchPreference(Context context) {
		super(context);
	}

	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		if(view != null) {
			// Ids come from the android package by name; getIdentifier gives 0 for an unknown
			// name, and the matching view is then skipped.
			int titleId = view.getContext().getResources().getIdentifier("title", "id", "android");
			int summaryId = view.getContext().getResources().getIdentifier("summary", "id", "android");
			
			Typeface typeface = null;
			// A missing application or an exception while fetching leaves typeface null; the
			// exception is printed, and both text views keep their current font.
			try {
				WeatherApplication app = WeatherApplication.getInstance();
				if(app != null) {
					typeface = app.getTypeface();
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}

	
			if(typeface != null) {		
				if(titleId > 0) {
					TextView title = (TextView) view.findViewById(titleId);			
					title.setTypeface(typeface);
				}
				
				if(summaryId > 0) {
					TextView summary = (TextView) view.findViewById(summaryId);			
					summary.setTypeface(typeface);
				}
			}
		}
	}
}
