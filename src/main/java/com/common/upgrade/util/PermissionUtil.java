/*
 * Reports whether a runtime permission is granted. Below API 23 every permission counts as
 * granted, and each result is logged at debug level.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限相关工具类
 */
public class PermissionUtil {
    public static boolean checkPermission(Context context,String permission){
        boolean granted = true;
        //6.0 以下不做权限检查
        if(Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
            granted = false;
        }

        LogUtil.getInstance().debug("PermissionUtil", permission + " : " + granted);
        return granted;
    }
}
