/*
 * Reacts to DownloadManager broadcasts for the upgrade APK. When a finished download's id matches
 * the one held by InstallInfoUtil, it reads the file's local URI, reports the download, passes the
 * same upgrade info to InstallReceiver and stores the URI. It then installs either through a
 * separate silent-installer service or through the system package installer. The static fields
 * from setInstallParams must be set before the broadcast arrives, otherwise reporting is skipped
 * but installation still goes ahead. A click on the download notification opens the system
 * downloads screen.
 */
package com.common.upgrade.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback2.ReportDataManager;
import com.common.upgrade.util.InstallInfoUtil;
import com.common.upgrade.util.LogUtil;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadCompleteReveiver extends BroadcastReceiver {

    private DownloadManager downloadManager;
    /**
     * Static so that values set before any receiver instance exists are seen by whichever instance
     * handles the broadcast.
     */
    private static UpgradeInfo upgradeInfo;
    private static ReportDataManager callback;
    private static boolean silentInstall;

    public DownloadCompleteReveiver() {
    }

    /**
     * Opens the APK in the package installer. On API 24 and above, the file path is wrapped in a
     * content URI from the "<package>.fileprovider" FileProvider, with read permission granted. If
     * that lookup throws, for example because no provider path matches the file, it falls back to
     * the raw URI with the same flags used on older versions.
     */
    private void startSystemInstall(Context context, String localUri) {
        LogUtil.getInstance().debug("DownloadComplete", "[systemInstall]");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri parse = Uri.parse(localUri);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            try {
                // Adding the flags gives the same result as OR-ing them here, because each is a
                // distinct single bit.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(parse.getPath()));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
                intent.setDataAndType(parse,
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            intent.setDataAndType(parse,
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        // Every path sets FLAG_ACTIVITY_NEW_TASK, which a receiver's context needs in order to
        // start an activity.
        context.startActivity(intent);
    }

    public static void setInstallParams(UpgradeInfo upgradeInfo, ReportDataManager callback, boolean silentInstall) {
        DownloadCompleteReveiver.upgradeInfo = upgradeInfo;
        DownloadCompleteReveiver.callback = callback;
        DownloadCompleteReveiver.silentInstall = silentInstall;
    }

    public static void setSilentInstall(boolean silentInstall) {
        DownloadCompleteReveiver.silentInstall = silentInstall;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the silent-installer package is absent,
     * and that is caught to give false. GET_UNINSTALLED_PACKAGES also matches a package that was
     * removed but kept its data.
     */
    private boolean hasSilentInstallApp(Context context) {
        boolean hasSilentInstallApp = false;
        try {
            context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            hasSilentInstallApp = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasSilentInstallApp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String downloadComplete = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
        String action = intent.getAction();
        if (action.equals(downloadComplete)) {
            // 获取下载的ID,通过下载的ID可以找到下载信息
            long downloadCompleteId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long apkDownloadId = InstallInfoUtil.getDownloadId(context);
            // Completion broadcasts for any other download carry a different id and are ignored.
            if (downloadCompleteId == apkDownloadId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadCompleteId);
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    Cursor cursor = downloadManager.query(query);
                    if (null != cursor) {
                        int columnCount = cursor.getColumnCount();
                        String localUri = null;
                        // Columns are matched by name on every row, so if several rows came back,
                        // the last row's COLUMN_LOCAL_URI wins; a null URI skips reporting and
                        // installation entirely.
                        while (cursor.moveToNext()) {
                            for (int j = 0; j < columnCount; j++) {
                                String columnName = cursor.getColumnName(j);
                                if (DownloadManager.COLUMN_LOCAL_URI.equals(columnName)) {
                                    localUri = cursor.getString(j);
                                }
                            }
                        }
                        cursor.close();
                        if (localUri != null) {
                            if (callback != null && upgradeInfo != null) {
                                // 升级包下载结束上报
                                callback.addDownloadReport(false, upgradeInfo.getKey(), upgradeInfo.getOriginVersion(),
                                        upgradeInfo.getVersion());
                                InstallInfoUtil.saveInstallInfo(context, upgradeInfo.getKey(), upgradeInfo.getOriginVersion(),
                                        upgradeInfo.getVersion());
                            }
                            // Called even when the values are null, so InstallReceiver always
                            // holds the same upgrade info as this receiver.
                            InstallReceiver.setInstallParams(upgradeInfo, callback);
                            InstallInfoUtil.saveApkUri(context, localUri);
                            InstallInfoUtil.saveDownloadId(context, -1);
                            if (silentInstall) {
                                if (hasSilentInstallApp(context)) {
                                    LogUtil.getInstance().debug("DownloadComplete", "[silent install app exist]");
                                    Intent updateIntent = new Intent();
                                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    updateIntent.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
                                    updateIntent.setPackage("com.bravimex.silentinstall");
                                    LogUtil.getInstance().debug("DownloadComplete","[silent install path = ]" + Uri.parse(localUri).getEncodedPath());
                                    updateIntent.putExtra("path", Uri.parse(localUri).getEncodedPath());
                                    try {
                                        // If the service cannot be started, the catch below falls
                                        // back to the system installer so the user is still
                                        // prompted.
                                        context.startService(updateIntent);
                                    } catch (Exception e) {
                                        LogUtil.getInstance().warn("DownloadComplete", "[silent install exception : ]" + e.getMessage());
                                        e.printStackTrace();
                                        startSystemInstall(context, localUri);
                                    }
                                } else {
                                    LogUtil.getInstance().debug("DownloadComplete", "[silent install app not exist]");
                                    startSystemInstall(context, localUri);
                                }
                            } else {
                                startSystemInstall(context, localUri);
                            }
                        }
                    }
                }
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            long[] extraId = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // Only the first clicked download id is compared with the stored APK download id.
            if(extraId.length>0 && extraId[0]==InstallInfoUtil.getDownloadId(context)){
                Intent viewIntent = new Intent();
                viewIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(viewIntent);
            }
        }
    }
}
