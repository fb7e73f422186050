/*
 * Builds a banner from a flipper holding three web views under a close button, fills free views
 * with fetched ad HTML and displays each one as it finishes loading. loadAds sends one request
 * and, when auto refresh is enabled, starts two timers whose RefreshTask posts to the shared
 * static handler: one timer asks for up to two more ads, the other rotates through ready views.
 * Each web view carries a numeric state: 0 new, 1 loading, 2 failed, 3 loaded, 4 displayed, 5
 * displayed earlier. hide and destroy cancel both timers and clear the handler, so pending tasks
 * cancel themselves.
 */
package com.jd.jdadsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jd.ui.AdViewFlipper;
import com.jd.ui.AdWebView;
import com.jd.util.ConfigStore;
import com.jd.util.DeviceUtil;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 横幅控件
 */
public class JDBannerAdView extends JDAdView {
	/** 支持创建的banner size , 320x50，320x48，480x75,640x100 */
	public static final String Banner_320_50 = "320x50";
	public static final String Banner_320_48 = "320x48";
	public static final String Banner_480_75 = "480x75";
	public static final String Banner_640_100 = "640x100";
	
	private static final int CLOSE_BT_WIDTH = 12;
  
	int _width;
	int _height;

	private RelativeLayout mParentLayout;

	private String _adSize;

	/**
	 * Holds the three AdWebView children and is shared with BannerRefreshHandler, which switches
	 * the displayed child.
	 */
	AdViewFlipper adViewFlipper;
	private ImageButton imageButton;
	
	/** 设置banner是否显示可关闭按钮 */
	boolean _closable = true;

	/**
	 * Static, so one handler serves every banner instance: the latest loopAd call replaces it, and
	 * RefreshTask cancels itself while it is null.
	 */
	static Handler mHandler;
	
	/**
	 * Timer for repeat ad requests; BannerRefreshHandler cancels and clears it after the second
	 * extra request.
	 */
	Timer mTimer ;
	
	/** 广告重新请求次数 */
	volatile int loadCount = 0;
	
	private RefreshTask mTask;
	
	/** 控制banber的显示显示逻辑 */
	private Timer loopTimer;
	private RefreshTask loopTask;
	private static final int LOOP_REQUEST = 1;
	private static final int LOOP_VIEW = 2;
	
	public void setClosable(boolean closable) {
		_closable = closable;
	}

	@Override
	protected JSONObject getAdParams() {
		// Puts the banner size in dp, for example 320 and 50, into the request before the base
		// class builds the parameters.
		setAdWidth(String.valueOf(_width));
		setAdHeight(String.valueOf(_height));
		return super.getAdParams();
	}

	public JDBannerAdView(Context context, String adPosId, String adSize) {
		super(context, adPosId, "banner");
		
		AdResources.init(context.getApplicationContext());
		_adSize = adSize;
		initView();

		ConfigPreloader.preloadConfig(context, adPosId);
	}

	private void initView() {
		// Maps the size string to dp; an unrecognised string leaves width and height at 0, which
		// gives a zero-sized banner.
		if (Banner_320_48.equals(_adSize)) {
			_width = 320;
			_height = 48;
		} else if (Banner_320_50.equals(_adSize)) {
			_width = 320;
			_height = 50;
		} else if (Banner_480_75.equals(_adSize)) {
			_width = 480;
			_height = 75;
		} else if (Banner_640_100.equals(_adSize)) {
			_width = 640;
			_height = 100;
		}

		int width = (int) (_width * DeviceUtil.getDensity(mActivity));
		int height = (int) (_height * DeviceUtil.getDensity(mActivity));
		mParentLayout = new RelativeLayout(mActivity.getApplicationContext());
		mParentLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		adViewFlipper=new AdViewFlipper(mActivity.getApplicationContext());
		RelativeLayout.LayoutParams adViewFlipperParams=new RelativeLayout.LayoutParams(width, height);
		adViewFlipperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adViewFlipper.setLayoutParams(adViewFlipperParams);
		mParentLayout.addView(adViewFlipper);
		
		// Three views let one stay on screen while the others load; each starts in state 0 with
		// its own listener.
		for(int i=0;i<3;i++){
			AdWebView adWebView=new AdWebView(mActivity);
			adWebView.setState(0);
			adWebView.setChildIndex(i);
			RelativeLayout.LayoutParams  adWebViewLayoutParams=new RelativeLayout.LayoutParams(width, height);
			adWebViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);;
			adWebView.setLayoutParams(adWebViewLayoutParams);
			adWebView.setPosId(_adPosId);
			rigisterListener(adWebView);
			adViewFlipper.addView(adWebView,i);
		}
		
		// The button for closing the ad view
		imageButton = new ImageButton(mActivity);
		Drawable image = AdResources.getDrawable(
				mActivity, "jd_banner_close.png");
		imageButton.setBackgroundDrawable(image);
		int CLOSE_BT_SIZE = (int) (CLOSE_BT_WIDTH * DeviceUtil
				.getDensity(mActivity));
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				CLOSE_BT_SIZE, CLOSE_BT_SIZE);
		 
		// At density 2 on a 320 dp banner: the banner is 640 px wide, the button is 24 px, the top
		// margin is 10 px and the left margin is 640 - 24 - 6 = 610 px.
		ps.topMargin = (int) (5 * DeviceUtil.getDensity(mActivity));
		// Puts the close button's right edge 3 dp inside the banner's right edge, measured from the
		// left.
		ps.leftMargin = width - CLOSE_BT_SIZE - (int) (3 * DeviceUtil.getDensity(mActivity));
		 
		
		imageButton.setLayoutParams(ps);
		imageButton.setVisibility(View.INVISIBLE);
		imageButton.setOnClickListener(new BannerCloseListener(this));
		mParentLayout.addView(imageButton,1);
	}

	public void loadAds() {
		JSONObject params = getAdParams();
		// The first request runs before the refresh timers start; later requests come from
		// BannerRefreshHandler with the same params.
		createAds("https://ads.example/adx/sdk", params, true);
		loopAd(params);
	}

	public View getView() {
		return mParentLayout;
	}

	private void rigisterListener(AdWebView adWebView) {

		
		if (adWebView != null) {
			adWebView.setLoadingListener(new BannerAdListener(this, adWebView));
		}
	}

	@Override
	protected void show() {
		if (_closable) {
			imageButton.setVisibility(View.VISIBLE);
		} else {
			imageButton.setVisibility(View.INVISIBLE);
		}
		if (mParentLayout != null) {
			if (mParentLayout.getVisibility() == View.INVISIBLE) {
				mParentLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Any view still in state 4 becomes 5, then the first loaded view (state 3) is displayed
		// and marked 4, and views after it are not examined. Example: with child 0 in state 4 and
		// child 1 in state 3, child 0 becomes 5 and child 1 is shown.
		if(adViewFlipper!=null&&adViewFlipper.getChildCount()>0){
			for(int i=0;i<adViewFlipper.getChildCount();i++){
				AdWebView adWebView=((AdWebView)adViewFlipper.getChildAt(i));
				if(adWebView!=null&&adWebView.getState()==4){
					adWebView.setState(5);
				}
				if(adWebView!=null&&adWebView.getState()==3){
					adViewFlipper.setDisplayedChild(i);
					adWebView.setState(4);
					AdLogger.debug("myTag view show..."+i);
					break;
				}
				
			}
		}
		
		if (mListener != null) {
			mListener.showSuccess();
		}
	}

	@Override
	protected void hide() {
		if (mParentLayout != null) {
			 
			// Detaching the views and dropping the layout means getView returns null afterwards.
			mParentLayout.removeAllViews();
			mParentLayout = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		
		if (loopTimer != null) {
			loopTimer.cancel();
			loopTimer = null;
		}
		if (loopTask != null) {
			loopTask.cancel();
			loopTask = null;
		}
		
		// Clearing the static handler makes every pending RefreshTask cancel itself on its next
		// run.
		if (mHandler != null) {
			mHandler = null;
		}
	}

	@Override
	protected void onLoadSuccess(AdContent content) {
		super.onLoadSuccess(content);
		AdLogger.debug("mytag html:"+content.getHtml());
		if(adViewFlipper!=null&&adViewFlipper.getChildCount()>0){
			for(int i=0;i<adViewFlipper.getChildCount();i++){
				AdWebView adWebView=((AdWebView)adViewFlipper.getChildAt(i));
				// Loads the HTML into the first view that is new or failed and marks it 1;
				// BannerAdListener sets it to 3 when it finishes. If no view qualifies, the
				// content is not loaded, but reqSuccess still fires.
				if(adWebView!=null&&adWebView.getState()==0||adWebView.getState()==2){
					
					adWebView.loadData(content.getHtml(), "text/html; charset=UTF-8",null);
					adWebView.setState(1);
					AdLogger.debug("myTag view loading...");
					break;
				}
			}
		}
		
		if (mListener != null) {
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

	
	
	/***
	 * 广告loop
	 * @param params
	 */
	private void loopAd(JSONObject params){
		if(AdPolicy.getInstance().isAutoRefreshEnabled(mActivity,_adPosId)){
				try{
					mHandler = new BannerRefreshHandler(this,params);
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					if(mTask!=null){
						mTask.cancel();
						mTask=null;
					}
					mTimer = new Timer(true);
					long intervalTime=ConfigStore.getInstance().getLong(mActivity,_adPosId,"intervalTime");
					if(intervalTime<1000){
						intervalTime=20000;
					}
					mTask=new RefreshTask(LOOP_REQUEST);
					// With a 20000 ms interval, extra requests go out at 20 s and 40 s, and the
					// handler stops this timer at 60 s.
					mTimer.schedule(mTask,intervalTime,intervalTime);
					
					if (loopTimer != null) {
						loopTimer.cancel();
						loopTimer = null;
					}
					loopTimer = new Timer(true);
					loopTask=new RefreshTask(LOOP_VIEW);
					// Rotation starts after 3000 + 3 × interval, which is 63000 ms for 20000, once
					// the request ticks are over, and then repeats every interval.
					loopTimer.schedule(loopTask,3000+intervalTime*3,intervalTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		hide();
	}
	
	
	
	
	
}// end class
