/*
 * Checks whether the device has an active network that reports itself available.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class ConnectivityUtil {
    /**
     * 网络是否连接
     *
     * @return true网络联通，false不联通
     */
    public static boolean isNetworkAvailable(Context context) {
        // Same test as NetworkStateUtil.isNetAvailable: a null context, service or active network
        // gives false.
        boolean flag = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo net = cm.getActiveNetworkInfo();
                if (net != null) {
                    flag = net.isAvailable();
                }
            }
        }
        return flag;
    }
}
