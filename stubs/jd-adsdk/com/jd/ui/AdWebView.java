// Stand-in for the JD ad SDK's com.jd.ui.AdWebView: a WebView showing one ad page; it reports the
// page's load and a click (a followed link, opened through AdClickHandler) to its listener.
package com.jd.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.util.AdClickHandler;

public class AdWebView extends WebView {

    private int state;
    private int childIndex;
    private String posId;
    private AdLoadingListener loadingListener;

    public AdWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingListener != null) {
                    loadingListener.onLoadFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                if (loadingListener != null) {
                    loadingListener.onLoadFailed(errorCode, description);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (loadingListener != null) {
                    loadingListener.onAdClicked();
                }
                AdClickHandler.handleClick(getContext(), posId, url);
                return true;
            }
        });
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setLoadingListener(AdLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }
}
