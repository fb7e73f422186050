// Stand-in for the JD ad SDK's com.jd.jdadsdk.http.HttpAsyncTask, which fetches a position's config
// from the SDK's config service. That service is not rebuilt: the stand-in answers with no config
// (a null body), so the SDK keeps its defaults.
package com.jd.jdadsdk.http;

import android.os.AsyncTask;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    private String url;
    private Callback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String body) {
        if (callback != null) {
            callback.onResult(body);
        }
    }

    public interface Callback {
        /** body is null when no config was had. */
        void onResult(String body);
    }
}
