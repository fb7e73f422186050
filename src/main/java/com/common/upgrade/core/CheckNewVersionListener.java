/*
 * Callback that is told whether a version check found a newer version.
 */
package com.common.upgrade.core;

public interface CheckNewVersionListener {
    void checkNewVersion(boolean hasNewVersion);
}
