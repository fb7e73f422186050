/*
 * Reads the app's own package name and version code from the package manager.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息的工具类
 *
 */
public class AppInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用版本号
     */
    public static String getVersionCodeString(Context context) {
        String versionCode = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(getPackageName(context), 0);
            // The int code becomes a decimal string, e.g. 42 becomes "42"; a failed lookup returns
            // null instead, so callers comparing strings must allow null.
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return versionCode;
    }


}
