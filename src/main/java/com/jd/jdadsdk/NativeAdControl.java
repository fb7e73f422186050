/*
 * Drives a native ad request: runs it in a JDAdAsyncTask, treats response code 1000 as success and
 * any other code as failure, and retries through the base reload when auto reload is on.
 */
package com.jd.jdadsdk;

import android.content.Context;

import com.jd.util.DeviceUtil;

import org.json.JSONObject;

public class NativeAdControl extends BaseAds{
  private JDAdAsyncTask loadTask;
  public NativeAdControl(Context context, String url, JSONObject params,
      boolean autoload) {
    super(context, url, params, autoload);
  }

  private int attemptCount=0;
  
  @Override
  public void setResponse(Response rsp){
    super.setResponse(rsp);
    AdLogger.debug("myTag NativeAdControl setResponse AA : "+rsp.getCode());
    // Failures report the fixed message "network error" whatever the actual code.
    if (rsp.getCode() == 1000) {
      AdLogger.debug("myTag NativeAdControl setResponse BB");
      
      if (callback != null) {
        callback.onResponse(rsp);
      }
      onRequestSucceeded();
    } else {
      if (callback != null) {
        callback.onFailure(rsp.getCode(), "network error");
      }
      onRequestFailed();
      if (autoReload) {
        AdLogger.debug("lazyReload: reconnecting server to fetch html...");
        reload();
      }
    }
  }
  
  @Override
  protected void load(){
    super.load();
    // at most two attempts
    if(attemptCount<=1){
      attemptCount++;
      if(DeviceUtil.isNetworkAvailable(context)){
        loadTask=new JDAdAsyncTask(this);
        loadTask.execute(new Void[0]);
      }else{
        reload();
      }
    }
  }
  
  @Override
  protected void reload() {
    super.reload();
  }
}
