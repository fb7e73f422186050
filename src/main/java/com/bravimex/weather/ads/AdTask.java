/*
 * Base for one ad request against one network. AdLoader sets a width, calls request with its own
 * listener, and later cancels or destroys the task. Subclasses report back through that listener
 * and record failure with setFailed, which AdLoader reads before it moves to the next task.
 */
package com.bravimex.weather.ads;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdTask {

    private boolean failed = false;
    protected Context context;
    protected String id;
    protected int width;
    protected AdViewListener listener;

    protected AdTask(Context context, String id) {
        this.id = id;
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public boolean isFailed() {
        return failed;
    }

    protected void setFailed(boolean fail) {
        this.failed = fail;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public abstract AdType getType();

    public abstract void request(AdTaskListener adsListener);

    public abstract void destroy();

    public abstract void cancel();
    
    public abstract boolean isLoaded();
    
    public boolean isConfigEnabled() {
        // Each subclass has its own switch in the "ads_config" preferences, keyed by its simple
        // class name and true when never set.
        SharedPreferences sp = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        return sp.getBoolean(getClass().getSimpleName(), true);
    }
    
    public void setConfigEnabled(boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(getClass().getSimpleName(), enabled);
        edit.commit();
    }

}
