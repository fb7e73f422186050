/*
 * Reads the key from the app's own manifest meta-data. It returns null when the package lookup
 * fails and when there is no meta-data block, so callers need one null check.
 */
package com.common.upgrade.jwt.token;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's key for the upgrade service (16 characters), from the manifest meta-data
 * "com.common.upgrade.APP_KEY"; null when it is missing.
 */
class AppKeyProvider {

    static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also gives null when the entry is missing or holds a non-string
            // value.
            return info.metaData == null ? null : info.metaData.getString("com.common.upgrade.APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
