package com.common.upgrade.callback;

/**
 * 下载进度状态回调
 */
public interface DownloadProgressCallback {

    /**
     * 下载进度变化回调，回调进度百分比数字
     */
    void onProgressCallback(int percent);

    /**
     * 下载状态回调
     */
    void onStatusCallback(int status);
}
