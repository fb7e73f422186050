package com.bravimex.weather.ads2;

import android.content.Context;

import com.bravimex.weather.ads.AdTask;
import com.bravimex.weather.ads.AdTaskListener;
import com.bravimex.weather.ads.AdType;

/**
 * Stands in for the Facebook native ad task: the Facebook Audience Network SDK is not in the
 * build, so every request reports an error and the waterfall moves on to the next task.
 */
public class FacebookNativeTask extends AdTask {

    public FacebookNativeTask(Context context, String id) {
        super(context, id);
    }

    @Override
    public void request(AdTaskListener adsListener) {
        setFailed(true);
        if (adsListener != null) {
            adsListener.onError(-1, "Facebook ads SDK not available", this);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public AdType getType() {
        return AdType.FacebookNative;
    }
}
