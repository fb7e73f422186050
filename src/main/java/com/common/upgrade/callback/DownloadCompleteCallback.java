package com.common.upgrade.callback;

import com.common.upgrade.bean.UpgradeInfo;

/**
 * 下载完成回调
 */
public interface DownloadCompleteCallback {

    /**
     * 下载完成，返回下载好的升级信息
     */
    void onComplete(UpgradeInfo upgradeInfo);
}
