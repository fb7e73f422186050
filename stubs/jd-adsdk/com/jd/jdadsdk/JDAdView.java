// Stand-in for the JD ad SDK's JDAdView, the base of the banner and modal ad views: it requests an
// ad (answered by the JDAdAsyncTask stand-in) and hands the answer to onLoadSuccess/onLoadFailed.
package com.jd.jdadsdk;

import android.content.Context;

import org.json.JSONObject;

public abstract class JDAdView extends ConstuctRequest {

    protected Context mActivity;
    protected String _adPosId;
    protected JDAdListener mListener;
    private BaseAds request;

    JDAdView(Context context, String posId, String adType) {
        super(context, posId, adType);
        mActivity = context;
        _adPosId = posId;
    }

    public void setAdListener(JDAdListener listener) {
        mListener = listener;
    }

    void createAds(String url, JSONObject params, boolean autoReload) {
        request = new BaseAds(mActivity, url, params, autoReload) {
            @Override
            protected void load() {
                super.load();
                new JDAdAsyncTask(this).execute();
            }

            @Override
            public void setResponse(Response rsp) {
                super.setResponse(rsp);
                // A destroyed view or a newer request drops the answer.
                if (request != this) {
                    return;
                }
                if (rsp.getCode() == Response.OK) {
                    onLoadSuccess(new AdContent(rsp.getBody()));
                } else {
                    onLoadFailed(rsp.getCode(), "no ad");
                }
            }
        };
    }

    protected abstract void show();

    protected abstract void hide();

    protected void onLoadSuccess(AdContent content) {
        AdLogger.debug("ad loaded: " + _adPosId);
    }

    protected void onLoadFailed(int errorCode, String errorMsg) {
        AdLogger.debug("ad failed: " + _adPosId + " " + errorCode + " " + errorMsg);
    }

    void onCloseBtnClicked() {
        hide();
    }

    public void destroy() {
        request = null;
    }
}
