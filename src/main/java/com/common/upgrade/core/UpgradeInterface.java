/*
 * Entry points for version checks, called plain, with a search key, with a flag listener or
 * silently in the background, and for downloading a version that was found.
 */
package com.common.upgrade.core;

import com.common.upgrade.bean.UpgradeInfo;

public interface UpgradeInterface {

    void askForNewVersion();

    void askForNewVersion(String searchKey);

    void askForNewVersionFlag(CheckNewVersionListener listener);

    void askForNewVersionBackground(CheckVersionBackgroundListener listener);

    void downloadNewVersion(UpgradeInfo info);

}
