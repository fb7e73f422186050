/*
 * Connects the upgrade library to one activity. The constructor builds an UpgradeManager that
 * names the download after the app's label and spaces background checks one day apart. start()
 * asks for a background check with this object as the listener. A positive answer leads to the
 * interactive check, and a failure is only logged.
 */
package com.common.upgrade;

import android.app.Activity;
import android.util.Log;

import com.common.upgrade.core.CheckVersionBackgroundListener;
import com.common.upgrade.core.DelayTimeSelect;
import com.common.upgrade.core.UpgradeInterface;
import com.common.upgrade.core.UpgradeManager;

/**
 * How an app uses the upgrade library: a background check at most once a day (call start() from
 * the activity's onCreate), and when it finds a new version, the dialog that offers to install it.
 */
public class UpgradeExample implements CheckVersionBackgroundListener {
    private final UpgradeInterface upgrade;

    public UpgradeExample(Activity activity) {
        // The label from the app's manifest becomes the download title, which UpgradeManager keeps
        // in its static mAppName.
        UpgradeManager manager = new UpgradeManager(activity,
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        manager.setDelayTime(DelayTimeSelect.ONE_DAY);
        upgrade = manager;
    }

    public void start() {
        upgrade.askForNewVersionBackground(this);
    }

    @Override
    public void onSuccess(boolean hasNewVersionInfo, long newFlag) {
        if (hasNewVersionInfo) {
            // onSuccess carries no version info, so askForNewVersion checks the server again, with
            // its own progress dialog, before offering the install.
            upgrade.askForNewVersion();
        }
    }

    @Override
    public void onFail(String msg) {
        Log.w("UpgradeExample", "upgrade check failed: " + msg);
    }
}
