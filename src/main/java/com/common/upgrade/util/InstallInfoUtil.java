/*
 * Wraps one private SharedPreferences file in static getters and setters. Every write uses commit,
 * so the write is done before the method returns. Install info and download info are separate
 * groups. saveInstallInfo and saveUpgradeInfo write key, origin version and version together,
 * while clearDownloadInfo removes only the download entries and leaves the install info and the
 * device id in place.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.upgrade.bean.InstallInfo;
import com.common.upgrade.bean.UpgradeInfo;

import java.util.UUID;

/**
 * The library's saved state: the device id, the version being installed (key, version it
 * replaces, new version) and the APK download (id, local uri, state).
 */
public class InstallInfoUtil {
    private static final String PREFS = "com_common_upgrade_install_info";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_KEY = "key";
    private static final String KEY_ORIGIN_VERSION = "origin_version";
    private static final String KEY_VERSION = "version";
    private static final String KEY_APK_URI = "apk_uri";
    private static final String KEY_DOWNLOAD_STATE = "download_state";
    private static final String KEY_DOWNLOAD_ID = "download_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A random id made on first use and kept.
     */
    public static synchronized String getUuid(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, null);
        // An empty stored value is treated like a missing one and replaced.
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit rather than apply, so the id is on disk before it is returned.
            prefs(context).edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * Missing values come back as empty strings, never null, so a fresh install reads three empty
     * strings.
     */
    public static InstallInfo getInstallInfo(Context context) {
        SharedPreferences sp = prefs(context);
        InstallInfo info = new InstallInfo();
        info.setKey(sp.getString(KEY_KEY, ""));
        info.setOriginVersion(sp.getString(KEY_ORIGIN_VERSION, ""));
        info.setVersion(sp.getString(KEY_VERSION, ""));
        return info;
    }

    public static void saveInstallInfo(Context context, String key, String originVersion, String version) {
        prefs(context).edit().putString(KEY_KEY, key).putString(KEY_ORIGIN_VERSION, originVersion)
                .putString(KEY_VERSION, version).commit();
    }

    /**
     * Changes only the version and keeps the key and origin version from the last saveInstallInfo.
     */
    public static void saveVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_VERSION, version).commit();
    }

    public static String getApkUri(Context context) {
        return prefs(context).getString(KEY_APK_URI, "");
    }

    public static void saveApkUri(Context context, String uri) {
        prefs(context).edit().putString(KEY_APK_URI, uri).commit();
    }

    public static int getDownloadState(Context context) {
        // 0 when no state has been saved yet or after clearDownloadInfo.
        return prefs(context).getInt(KEY_DOWNLOAD_STATE, 0);
    }

    public static void saveDownloadState(Context context, int state) {
        prefs(context).edit().putInt(KEY_DOWNLOAD_STATE, state).commit();
    }

    public static long getDownloadId(Context context) {
        // -1 means that no download id is stored, for example before the first download or after
        // clearDownloadInfo.
        return prefs(context).getLong(KEY_DOWNLOAD_ID, -1);
    }

    public static void saveDownloadId(Context context, long id) {
        prefs(context).edit().putLong(KEY_DOWNLOAD_ID, id).commit();
    }

    public static void clearDownloadInfo(Context context) {
        // The three download entries are removed in one commit, so later reads return their
        // defaults: "", 0 and -1.
        prefs(context).edit().remove(KEY_APK_URI).remove(KEY_DOWNLOAD_STATE).remove(KEY_DOWNLOAD_ID).commit();
    }

    /**
     * Records the version being downloaded, so that a second request for it finds the download.
     */
    public static void saveUpgradeInfo(Context context, UpgradeInfo info) {
        saveInstallInfo(context, info.getKey(), info.getOriginVersion(), info.getVersion());
    }
}
