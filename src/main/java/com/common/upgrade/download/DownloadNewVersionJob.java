/*
 * Fetches an upgrade APK through the platform DownloadManager and installs it once it is on disk.
 * execute first asks whether a download saved for the same version is still live, and if so leaves
 * it alone. If a finished APK for that version already exists, it installs it, either silently
 * through an external installer service when that is requested and installed, or through the
 * system package installer. Otherwise it enqueues a fresh download, drops the old one, and records
 * the id, upgrade info and state through InstallInfoUtil so later runs can find them. With a
 * progress callback, a DownloadObserver watches the downloads provider and reports percent and
 * status until the download succeeds.
 */
package com.common.upgrade.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback.DownloadProgressCallback;
import com.common.upgrade.core.UpgradeManager;
import com.common.upgrade.util.Constants;
import com.common.upgrade.util.InstallInfoUtil;
import com.common.upgrade.util.LogUtil;
import com.common.upgrade.concurrent.JobRunner;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadNewVersionJob implements JobRunner.DownloadJob {
	private boolean showNotification;
	private Context context;
	private UpgradeInfo upgradeInfo;
	private boolean silentInstall;
	private DownloadProgressCallback progressCallback;
	/**
	 * Starts false and is only ever set true, so once a run picks mobile-plus-Wi-Fi it stays that
	 * way for this job instance.
	 */
	private boolean meteredNetwork = false;
	/**
	 * Kept in a field so the observer can unregister itself by this reference when the download
	 * succeeds; it stays null when no progress callback was given.
	 */
	private DownloadObserver downloadObserver;

	public DownloadNewVersionJob(Context context, UpgradeInfo upgradeInfo,
								 boolean showNotification, DownloadProgressCallback progressCallback, boolean silentInstall) {
		this.context = context;
		this.upgradeInfo = upgradeInfo;
		this.showNotification = showNotification;
		this.progressCallback = progressCallback;
		this.silentInstall = silentInstall;
	}

	/**
	 * Opens the saved APK URI with ACTION_VIEW. From Android N a raw file URI can't be handed to
	 * another app, so the path is wrapped in a FileProvider content URI and read access is
	 * granted. NEW_TASK is set because the context need not be an Activity.
	 */
	private void startSystemInstall() {
		LogUtil.getInstance().debug("DownloadNewVersionJob", "[system install]");

		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		Uri data = Uri.parse(InstallInfoUtil.getApkUri(context));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				// The authority must match a provider declared as package name plus
				// ".fileprovider". If it is missing or the path is outside its roots, the catch
				// falls back to the raw URI.
				Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(data.getPath()));
				i.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} catch (Exception e) {
				e.printStackTrace();
				i.setDataAndType(data, "application/vnd.android.package-archive");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}
		} else {
			i.setDataAndType(data, "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		context.startActivity(i);
	}

	/**
	 * Detects the installer by package lookup: NameNotFoundException means absent.
	 * GET_UNINSTALLED_PACKAGES also matches a package removed with its data kept.
	 */
	private boolean hasSilentInstallApp(Context context) {
		boolean hasSilentApp = false;
		try {
			context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall", PackageManager.GET_UNINSTALLED_PACKAGES);
			hasSilentApp = true;
		} catch (PackageManager.NameNotFoundException e) {
			hasSilentApp = false;
		}
		return hasSilentApp;
	}

	/**
	 * True only when the saved version equals the offered one, a saved URI exists, and its path
	 * ends in ".apk" and the file is present. A saved "12" against an offered "13" returns false,
	 * so execute starts a new download.
	 */
	private boolean isApkDownloaded() {
		String version = InstallInfoUtil.getInstallInfo(context).getVersion();
		String downloadUrl = InstallInfoUtil.getApkUri(context);

		if (version != null && version.trim().length() != 0
				&& version.equals(upgradeInfo.getVersion())
				&& downloadUrl != null && downloadUrl.trim().length() != 0) {
			String path = Uri.parse(downloadUrl).getPath();
			if (path != null && path.endsWith(".apk") && new File(path).exists()) { // the download has already completed
				return true;
			}
		}

		return false;
	}

	/**
	 * Needs the saved version to match and a saved id other than -1. A missing row or
	 * STATUS_FAILED gives false, so execute goes on to check for a finished file or download
	 * again.
	 */
	private boolean isDownloadInProgress() {
		String version = InstallInfoUtil.getInstallInfo(context).getVersion();
		int releaseRequestCount = InstallInfoUtil.getDownloadState(context);
		if (version != null && version.trim().length() != 0 && version.equals(upgradeInfo.getVersion())) {
			long downloadId = InstallInfoUtil.getDownloadId(context);
			if (downloadId != -1) {
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				if (downloadManager != null) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor cursor = downloadManager.query(query);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnValue = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if (columnValue == DownloadManager.STATUS_RUNNING) {
								return true; // a release request doesn't need to start a new download if the download is still in progress.
							} else if(columnValue == DownloadManager.STATUS_FAILED) {
								return false;
							}else{
								// Any status other than running or failed (pending, paused or
								// successful) counts as in progress only while the saved state
								// still equals DEFAULT_FLAG. A successful download in that state
								// therefore makes execute return without installing.
								if(releaseRequestCount == Constants.DEFAULT_FLAG.intValue()) {
									return true; // the saved download is still the current one
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each call either does nothing, installs, or starts a download. Every exception is caught and
	 * printed, and the result is always null.
	 */
	public Void execute(JobRunner.DownloadJobParams param) {
		try {
			LogUtil.getInstance().debug("DownloadNewVersionJob", "DownloadNewVersionJob download is running");
			// Checked before the file test, so a live download for this version is never restarted
			// or replaced.
			if (!isDownloadInProgress()) {
				if (isApkDownloaded()) {
					LogUtil.getInstance().debug("DownloadNewVersionJob", "[silent install apk exist]");
					if (silentInstall) {
						LogUtil.getInstance().debug("DownloadNewVersionJob", "[need silent install]");
						if (hasSilentInstallApp(context)) {
							LogUtil.getInstance().debug("DownloadNewVersionJob", "[silent install app exist]");
							// Install silently
							Intent i = new Intent();
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
							i.setPackage("com.bravimex.silentinstall");
							LogUtil.getInstance().debug("DownloadNewVersionJob", "[silent install path = ]" + Uri.parse(InstallInfoUtil.getApkUri(context)).getEncodedPath());
							i.putExtra("path", Uri.parse(InstallInfoUtil.getApkUri(context)).getEncodedPath());
							try {
								context.startService(i);
							} catch (Exception e) {
								LogUtil.getInstance().warn("DownloadNewVersionJob", "[silent install exception : ]" + e.getMessage());
								e.printStackTrace();
								startSystemInstall();
							}
						} else {
							LogUtil.getInstance().debug("DownloadNewVersionJob", "[silent install app not exist]");
							startSystemInstall();
						}
					} else { //使用系统安装
						startSystemInstall();
					}
				} else {
					// The millisecond timestamp gives each download its own file name, for example
					// the package name followed by 123456789 and ".apk", so a new file never
					// collides with the previous one.
					String fileName = context.getPackageName() + System.currentTimeMillis() + ".apk";

					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

					// Returns null when the system gives no recommended cap. A null cap, or one
					// above the fixed threshold, sets meteredNetwork, which allows mobile data as
					// well as Wi-Fi; otherwise only Wi-Fi is allowed.
					Long downloadSpeedMax = DownloadManager.getRecommendedMaxBytesOverMobile(context);
					if (downloadSpeedMax == null || downloadSpeedMax > 3145725L) {
						meteredNetwork = true;
					}

					Uri resource = Uri.parse(upgradeInfo.getUrl());
					DownloadManager.Request request = new DownloadManager.Request(resource);
					if (!showNotification) {
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN); //隐藏通知
					} else {
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE); //通知栏可见
					}
					request.setAllowedNetworkTypes(meteredNetwork ? DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_WIFI); // 设置允许使用的网络类型
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					request.setTitle(UpgradeManager.mAppName);
					request.setMimeType("application/vnd.android.package-archive");

					if (downloadManager != null) {
						// The new download is enqueued before the old id is removed.
						// DownloadManager.remove also deletes the old download's file.
						long downloadId = downloadManager.enqueue(request);

						long oldDownloadId = InstallInfoUtil.getDownloadId(context);
						if (oldDownloadId != -1) {
							downloadManager.remove(oldDownloadId);
						}

						// The old info is cleared before the new values are written, so stale
						// fields never sit beside the new id. Saving DEFAULT_FLAG makes
						// isDownloadInProgress treat this id as current on later runs.
						InstallInfoUtil.clearDownloadInfo(context);
						InstallInfoUtil.saveDownloadId(context, downloadId);
						InstallInfoUtil.saveUpgradeInfo(context, upgradeInfo);
						InstallInfoUtil.saveDownloadState(context, Constants.DEFAULT_FLAG.intValue());

						if (progressCallback != null) {
							// A null handler means onChange runs on a binder thread. Registering
							// on the whole downloads root with descendants set means any download
							// change wakes the observer, which then re-queries only its own id.
							downloadObserver = new DownloadObserver(null, downloadId);
							context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true, downloadObserver);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An inner class, so it reads the job's context and progressCallback directly.
	 */
	public class DownloadObserver extends ContentObserver {
		/**
		 * Cleared on success so that notifications arriving after unregistering are ignored.
		 */
		boolean active = true;
		private int progress;
		private DownloadManager.Query query;
		private DownloadManager downloadManager;

		public DownloadObserver(Handler handler, long downloadId) {
			super(handler);
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			query = new DownloadManager.Query().setFilterById(downloadId);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (active) {
				Cursor cursor = null;

				try {
					cursor = downloadManager.query(query);
					cursor.moveToFirst();

					int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// long arithmetic keeps large files from overflowing
					progress = (int) ((downloadedBytes * 100L) / totalBytes);

					if (progressCallback != null) {
						progressCallback.onProgressCallback(progress);
					}

					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

					if (progressCallback != null) {
						progressCallback.onStatusCallback(status);
					}

					// Only STATUS_SUCCESSFUL stops the reports; every other status, failed
					// included, is passed to onStatusCallback and observation continues.
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						active = false;
						context.getContentResolver().unregisterContentObserver(downloadObserver);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
	}

	@Override
	public Object apply(JobRunner.DownloadJobParams params) {
		return execute(params);
	}
}
