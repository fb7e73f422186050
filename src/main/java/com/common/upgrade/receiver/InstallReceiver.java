/*
 * Listens for package broadcasts. When an app is added whose package name appears inside the
 * upgrade key set through setInstallParams, it sends an install report with the origin and target
 * versions and status 1. DownloadCompleteReveiver supplies these values in the same process, so
 * nothing is reported until that has happened.
 */
package com.common.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback2.ReportDataManager;
import com.common.upgrade.util.StringUtils;

public class InstallReceiver extends BroadcastReceiver {

    private static UpgradeInfo upgradeInfo;
    private static ReportDataManager callback;

    public static void setInstallParams(UpgradeInfo upgradeInfo, ReportDataManager callback) {
        InstallReceiver.upgradeInfo = upgradeInfo;
        InstallReceiver.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!StringUtils.isEmpty(intentAction) && intent.getData() != null) {
            // For package broadcasts the data URI has the form "package:<name>", so the
            // scheme-specific part is the package name.
            String pckName = intent.getData().getSchemeSpecificPart();
            if (!StringUtils.isEmpty(pckName) && Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
                if (null != upgradeInfo && callback != null && !StringUtils.isEmpty(upgradeInfo.getKey())) {
                    // This is a substring test, not an equality test: a key "a.b.app_v2" matches
                    // an added package "a.b.app".
                    if (upgradeInfo.getKey().contains(pckName)) {
                        callback.addInstallReport(upgradeInfo.getKey(), upgradeInfo.getOriginVersion(),
                                upgradeInfo.getVersion(), 1);
                    }
                }
            }
        }
    }
}
