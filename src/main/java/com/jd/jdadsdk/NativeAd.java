/*
 * Entry point for native ads: validates count and size, writes them into the request parameters
 * and hands the request to a NativeAdControl, whose responses reach the caller's NativeAdListener
 * through NativeResponseListener.
 */
package com.jd.jdadsdk;

import android.content.Context;

import org.json.JSONObject;

public class NativeAd extends ConstuctRequest{
	
	private Context mActivity;
	NativeAdListener mListener;
	String mPosId;
	private NativeAdControl mNativeAdControl;
	
	public NativeAd(Context mActivity, String mPosId,NativeAdListener mListener){
		super(mActivity,mPosId,"native");
		this.mActivity = mActivity;
		this.mPosId=mPosId;
		this.mListener=mListener;
    ConfigPreloader.preloadConfig(mActivity, mPosId);
	}
	
	/***
	 * 
	 * @param adCount   申请的广告个数，一次最多请求20个
	 * @param adSize   广告的尺寸
	 */
	public void loadAd(int adCount,int adSize){
		// Counts outside 1..20 return without any callback; sizes are clamped to 80..640 and used
		// for both sides, so 50 becomes 80x80 and 1000 becomes 640x640.
		if(adCount<=0||adCount>20){
			return;
		}else{
			if(adSize<80){
				adSize=80;
			}else if(adSize>640){
				adSize=640;
			}
		}
		setAdWidth(String.valueOf(adSize));
		setAdHeight(String.valueOf(adSize));
		setAdCount(adCount);
		//get adApi params
		JSONObject adParames=getAdParams();
		mNativeAdControl=new NativeAdControl(mActivity, "https://ads.example/adx/sdk", adParames, true);
		mNativeAdControl.setCallback(new NativeResponseListener(this));
	}
}
