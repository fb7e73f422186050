package com.common.upgrade.core;

/**
 * 后台静默检测监听
 */
public interface CheckVersionBackgroundListener {

    /**
     * 检测成功
     */
    void onSuccess(boolean hasNewVersionInfo, long newFlag);

    /**
     * 检测失败,返回错误信息
     */
    void onFail(String msg);
}
