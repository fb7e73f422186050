// Stand-in for the JD ad SDK's JDAdAsyncTask, which asks the ad service for an ad. The service is
// not rebuilt: it answers that it has no ad.
package com.jd.jdadsdk;

import android.os.AsyncTask;

class JDAdAsyncTask extends AsyncTask<Void, Void, Response> {

    private final BaseAds ads;

    JDAdAsyncTask(BaseAds ads) {
        this.ads = ads;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        return new Response(Response.NO_AD, null);
    }

    @Override
    protected void onPostExecute(Response response) {
        ads.setResponse(response);
    }
}
