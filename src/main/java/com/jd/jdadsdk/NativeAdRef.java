/*
 * Holds one parsed native ad, with public getters for display and fields set in-package by
 * NativeAdParser. It forwards clicks to AdClickHandler with the target URL and position id, and
 * reports impressions to each tracking URL.
 */
package com.jd.jdadsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jd.util.AdClickHandler;
import com.jd.util.TrackReporter;

public class NativeAdRef{
	
	private String title,imgUrl,desc;
	private String url;
	/**
	 * Ids set by NativeAdParser come from optInt, so they are whole numbers.
	 */
	private double id;
	private String[] trackUrl;
	private String mPosId;
	private View view;
	
	public void onClicked(View view){
		// The view is stored even when it is null or the URL is empty; the click is forwarded only
		// when both are present.
		this.view=view;
		if(this.view!=null&&!TextUtils.isEmpty(url)){
			AdClickHandler.handleClick(view.getContext(),mPosId,url);
		}
	}
	
	public double getId() {
		return id;
	}
	protected void setId(double id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	protected void setTitle(String title) {
		this.title = title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	protected void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	protected String[] getTrackUrl() {
		return trackUrl;
	}
	protected void setTrackUrl(String[] trackUrl) {
		this.trackUrl = trackUrl;
	}
	protected void setPosId(String posId){
		this.mPosId=posId;
	}
	
	protected String getUrl() {
		return url;
	}
	protected void setUrl(String url) {
		this.url = url;
	}
	
	public View getView() {
	   return view;
   }

	public void doShowReport(Activity activity){
		// Reports nothing without tracking URLs or an activity; empty entries are skipped, and
		// each of the others is sent once per call.
		if (this.trackUrl==null||activity==null)
          return;
		
		for (int i = 0; i < trackUrl.length; i++) {
			if (TextUtils.isEmpty(trackUrl[i]))
              continue;
			AdLogger.debug("myTag doView report url : "+trackUrl[i]);
			TrackReporter.report(activity, trackUrl[i]);
		}
	}
	
	public String getDesc() {
		return desc;
	}


	protected void setDesc(String desc) {
		this.desc = desc;
	}

	
}
