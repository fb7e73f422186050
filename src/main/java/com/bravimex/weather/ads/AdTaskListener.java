/*
 * Callback a task uses to report a view or a failure to AdLoader.
 */
package com.bravimex.weather.ads;

import android.view.View;

public interface AdTaskListener {

    void onSuccess(View view, AdTask adTask);

    void onError(int errorCode, String errorMsg, AdTask adTask);
}
