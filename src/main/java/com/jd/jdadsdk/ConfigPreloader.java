/*
 * Fetches the remote config for an ad position in the background when the stored copy is older
 * than its lifetime, and hands the response to ConfigLoadCallback. A fresh config, a null context
 * or an empty position string cause no request.
 */
package com.jd.jdadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.jd.jdadsdk.http.HttpAsyncTask;
import com.jd.util.ConfigStore;

public class ConfigPreloader {
  public static final void preloadConfig(Context context,String adPosStr){
    if(context==null) return;
    if(!isConfigExpired(context, adPosStr)){
      // config not expired, never auto reload
      return;
    }
    if(TextUtils.isEmpty(adPosStr))return;
    
    HttpAsyncTask task=new HttpAsyncTask();
    task.setUrl("https://config.example/app/config?os=android&keys="+adPosStr);
    task.setCallback(new ConfigLoadCallback(adPosStr,context));
    task.execute(new String[0]);
  }
  
  // the stored config expires 10 hours after it was fetched
  public static boolean isConfigExpired(Context context,String adPositions){
    long time=ConfigStore.getInstance().getLong(context, adPositions, "current_config_time");
    // Example: a config fetched at time T is still valid at T + 36,000,000 ms and expired one
    // millisecond later.
    return (System.currentTimeMillis()-(time+36000000))>0;
  }
  
}
