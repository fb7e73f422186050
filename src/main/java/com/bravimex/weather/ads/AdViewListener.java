/*
 * Events for the caller: view ready, final failure, close and click.
 */
package com.bravimex.weather.ads;

import android.view.View;

public interface AdViewListener {

    void onSuccess(View view);
    
    void onError(int errorCode, String errorMessage);
    
    void onClose();
    
    void onClicked();
}
