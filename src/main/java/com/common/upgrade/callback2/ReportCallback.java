/*
 * Generic callback with a typed success handler and an exception handler.
 */
package com.common.upgrade.callback2;

public abstract class ReportCallback<T> {

    public abstract void onResponse(T res);

    public abstract void onError(Exception e);

}
