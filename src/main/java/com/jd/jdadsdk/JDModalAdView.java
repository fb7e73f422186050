/*
 * Shows an interstitial ad in a dialog: one AdWebView sized from the chosen preset, with a close
 * button in its top right corner. loadAds requests an ad, onLoadSuccess writes its HTML into the
 * web view, and ModalAdListener wires up the close button once loading finishes. show opens the
 * dialog and hide cancels it.
 */
package com.jd.jdadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jd.ui.AdWebView;
import com.jd.util.DeviceUtil;

import org.json.JSONObject;

/**
 * 插屏控件
 */
public class JDModalAdView extends JDAdView {
	/** 支持创建的插屏size, 320x480，和640x960 ，600*500*/
	public static final String Modal_600_500 = "600x500";
	public static final String Modal_320_480 = "320x480";
	public static final String Modal_640_960 = "640x960";
	
	/**
	 * 广告关闭按钮的大小
	 */
	private static final int CLOSE_BT_WIDTH = 20;
	  
	private int _width;
	private int _height;

	private RelativeLayout mParentLayout;
	
	//The webview show the ads .
	private AdWebView mWebView;
	
	// Dialog that hosts the modal ad view
	private Dialog _dialog;

	private String _adSize;

	// Float close button
	ImageButton mImageButton;

	/**
	 * 
	 * @param context
	 * @param adPosId 广告位id
	 * @param adSize 广告尺寸
	 */
	public JDModalAdView(Context context, String adPosId, String adSize) {
		super(context, adPosId, "banner");
		AdResources.init(context.getApplicationContext());
		_adSize = adSize;
		initView();
		rigisterListener();
		
	  ConfigPreloader.preloadConfig(context, adPosId);
	}

	@Override
	protected JSONObject getAdParams(){
		setAdWidth(String.valueOf(_width));
		setAdHeight(String.valueOf(_height));
		return super.getAdParams();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// An unrecognised size string leaves width and height at 0, so the web view and the dialog
		// content get zero size.
		if (Modal_320_480.equals(_adSize)) {
			_width = 320;
			_height = 480;
		}else if (Modal_640_960.equals(_adSize)) {
			_width = 640;
			_height = 960;
		}else if (Modal_600_500.equals(_adSize)) {
			_width = 600;
			_height = 500;
		}

		mParentLayout = new RelativeLayout(mActivity);
		mParentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mWebView = new AdWebView(mActivity);
		// Pixel size is dp times density, truncated: 320x480 at density 2 gives 640x960 px.
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				(int) (_width * DeviceUtil.getDensity(mActivity)),
				(int) (_height * DeviceUtil.getDensity(mActivity)));
		mWebView.setLayoutParams(ps);
		mWebView.setPosId(_adPosId);
		
		mImageButton= new ImageButton(mActivity);
		RelativeLayout.LayoutParams ProjectStatePaymentFormParams = new RelativeLayout.LayoutParams((int) (CLOSE_BT_WIDTH*DeviceUtil.getDensity(mActivity)), (int) (CLOSE_BT_WIDTH*DeviceUtil.getDensity(mActivity)));
		// A 20 dp square, 8 dp from the top and right edges of the parent layout.
		ProjectStatePaymentFormParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ProjectStatePaymentFormParams.topMargin=(int) (8*DeviceUtil.getDensity(mActivity));
		ProjectStatePaymentFormParams.rightMargin=(int) (8*DeviceUtil.getDensity(mActivity));
		mImageButton.setLayoutParams(ProjectStatePaymentFormParams);
		mImageButton.setBackgroundDrawable(AdResources.getDrawable(mActivity, "jd_banner_close.png"));
		
		mParentLayout.addView(mWebView);
		mParentLayout.addView(mImageButton);
		
		 _dialog = new Dialog(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog);
 		// Touches outside the dialog do not dismiss it.
 		_dialog.setCanceledOnTouchOutside(false);
		// Without an Activity, the dialog window is given an explicit window type instead of
		// attaching to an activity's window.
		if(!(mActivity instanceof Activity)){
			_dialog.getWindow().setType(2003);
		}
		 // A window feature must be requested before content is added, so this call has to come
		 // before addContentView.
		 _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 _dialog.addContentView(mParentLayout,new ViewGroup.LayoutParams((int) (_width * DeviceUtil.getDensity(mActivity)),(int) (_height * DeviceUtil.getDensity(mActivity))));
		
	}

	 
	public void loadAds() {
		JSONObject params = getAdParams();
		// There is no auto refresh here, unlike the banner: each call makes one request.
		createAds("https://ads.example/adx/sdk", params, true);
		}

	private void rigisterListener() {
		if (mWebView != null) {
			// The close button gets its click handler only in ModalAdListener.onLoadFinished, so
			// it does nothing until the ad finishes loading.
			mWebView.setLoadingListener(new ModalAdListener(this));
		}
	}

	@Override
	public void show() {
		if(_dialog!=null){
			_dialog.show();
			if (mListener != null) {
				mListener.showSuccess();
			}
		}
	}

	@Override
	public void hide() {
		// Cancelling rather than dismissing also fires the dialog's cancel listener, if one is
		// set.
		if(_dialog.isShowing()){
			_dialog.cancel();
		}
	}

	@Override
	protected void onLoadSuccess(AdContent content) {
		super.onLoadSuccess(content);
		// Replaces whatever the single web view held, so each successful response overwrites the
		// previous ad.
		mWebView.loadData(content.getHtml(), "text/html;charset=utf-8",null);
		
		if(mListener!=null){
			mListener.reqSuccess();
		}
	}

	@Override
	protected void onLoadFailed(int errorCode, String errorMsg) {
		super.onLoadFailed(errorCode, errorMsg);

		if (mListener != null) {
			mListener.reqFailed(errorCode, errorMsg);
		}
		
	}
}
