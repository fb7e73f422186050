/*
 * Singleton logger that writes to android.util.Log only when that level is enabled for the
 * "UpgradeLogUtils" tag, or when forcing is on. Each message carries the caller's own tag; the
 * fixed tag is used only for the enable check.
 */
package com.common.upgrade.util;

import android.util.Log;

/**
 * 日志打印工具
 */
public class LogUtil {

    private static String TAG = "UpgradeLogUtils";
    /**
     * Levels are read once, when the class is initialized, so later changes to the tag's level are
     * not seen. TAG is declared above these fields, so it is already set when they run.
     */
    private static boolean verboseEnabled = LogUtil.isLoggable(Log.VERBOSE);
    private static boolean debugEnabled = LogUtil.isLoggable(Log.DEBUG);
    private static boolean infoEnabled = LogUtil.isLoggable(Log.INFO);
    private static boolean warnEnabled = LogUtil.isLoggable(Log.WARN);
    private static boolean errorEnabled = LogUtil.isLoggable(Log.ERROR);
    private static final LogUtil INSTANCE = new LogUtil();
    /** 客户端使用该类，强制打印日志 **/
    private boolean forceLog = false;

    private LogUtil() {

    }

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    private static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public void debug(String tag, String content) {
        if (forceLog || debugEnabled) {
            Log.d(tag, content);
        }
    }

    /**
     * Forcing covers every level on the shared instance and stays on until it is set back to
     * false.
     */
    public void setForceLog(boolean forceLog) {
        this.forceLog = forceLog;
    }

    public void info(String tag, String content) {
        if (forceLog || infoEnabled) {
            Log.i(tag, content);
        }
    }

    public void warn(String tag, String content) {
        if (forceLog || warnEnabled) {
            Log.w(tag, content);
        }
    }

    public void error(String tag, String content) {
        if (forceLog || errorEnabled) {
            Log.e(tag, content);
        }
    }
}
