/*
 * Every public check goes through check(). With no network it fails at once. Otherwise it sets up
 * the TokenConfig singleton, submits an ApkCheckVersionJob, posts the answer to the main thread,
 * sorts it into an error, no new version or a found version, and uploads the queued reports. The
 * three ask methods differ only in what they do with that result: a dialog or a toast, a boolean
 * for a listener, or a throttled listener call that stamps the check time in preferences.
 * downloadNewVersion adds a report, hands install parameters to the receiver and submits the
 * download job.
 */
package com.common.upgrade.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.common.upgrade.R;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback2.ReportDataManager;
import com.common.upgrade.concurrent.Job;
import com.common.upgrade.concurrent.JobCallback;
import com.common.upgrade.concurrent.JobRunner;
import com.common.upgrade.download.ApkCheckVersionJob;
import com.common.upgrade.download.DownloadNewVersionJob;
import com.common.upgrade.jwt.token.TokenConfig;
import com.common.upgrade.receiver.DownloadCompleteReveiver;
import com.common.upgrade.util.ConnectivityUtil;
import com.common.upgrade.util.LogUtil;
import com.common.upgrade.util.StringUtils;
import com.common.upgrade.util.UiUtil;

/**
 * The library's front. Checks run on a JobRunner and answer on the main thread; the search key
 * is the app's package name unless one is given. askForNewVersion shows a progress dialog, then
 * the new version dialog (install or cancel, "don't ask again") or a toast; the other checks show
 * nothing. After each check the queued usage reports are uploaded.
 * The context must be an Activity for askForNewVersion.
 */
public class UpgradeManager implements UpgradeInterface {
    private static final String TAG = "UpgradeManager";
    /**
     * A private preference file holding the last background check time and the version the user
     * declined.
     */
    private static final String PREFS = "com_common_upgrade_manager";
    private static final String KEY_LAST_CHECK = "last_background_check";
    private static final String KEY_NOT_ASK_VERSION = "not_ask_version";
    /**
     * Passed as the mode argument of every submit in this class, for both checks and downloads.
     */
    private static final int MODE_NETWORK = 2;

    /** The title of the APK download in the DownloadManager. */
    public static String mAppName;

    private final Context context;
    /**
     * Bound to the main looper, so the server's answers reach the CheckCallbacks on the UI thread,
     * where dialogs and toasts can be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runner per manager, shared by the checks and the downloads.
     */
    private final JobRunner jobRunner = new JobRunner();
    private final ReportDataManager reportDataManager;
    private DelayTimeSelect delayTime = DelayTimeSelect.ONE_DAY;

    public UpgradeManager(Context context, String appName) {
        this.context = context;
        mAppName = appName;
        // The report manager gets the application context, not the context passed in.
        reportDataManager = new ReportDataManager(context.getApplicationContext());
    }

    /**
     * The least time between two background checks; one day unless set.
     */
    public void setDelayTime(DelayTimeSelect delayTime) {
        this.delayTime = delayTime;
    }

    private interface CheckCallback {
        /** info is the new version or null; error is null unless the check failed. */
        void onChecked(UpgradeInfo info, String error);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call ends in exactly one callback.onChecked. With no network it runs synchronously on
     * the caller's thread before any job is submitted; otherwise it runs on the main thread after
     * the job answers.
     */
    private void check(final String searchKey, final CheckCallback callback) {
        if (!ConnectivityUtil.isNetworkAvailable(context)) {
            callback.onChecked(null, "network unavailable");
            return;
        }
        // The singleton is set up again on every check, before the job is submitted.
        TokenConfig config = TokenConfig.getInstance();
        config.init(context.getApplicationContext());
        config.setAuthority("upgrade-service.example");
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");

        // The job shares this manager's reportDataManager, whose reports are uploaded once the
        // answer has been handled.
        ApkCheckVersionJob job = new ApkCheckVersionJob(context.getApplicationContext(), searchKey, null, reportDataManager);
        jobRunner.submit(job, new JobCallback<Object>() {
            @Override
            public void onFutureDone(Job<Object> future) {
                // The answer is read here and only then posted to the main thread; a null answer
                // is taken as a refused token.
                final UpgradeInfo info = (UpgradeInfo) future.call();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null) {
                            callback.onChecked(null, "no token: the upgrade service refused this app");
                        } else if (!StringUtils.isEmpty(info.getErrorCode())) {
                            callback.onChecked(null, info.getErrorCode());
                        } else {
                            // Both parts are needed. parseBoolean gives false for null or "1", so
                            // such a result with a url is still reported as no new version.
                            boolean found = Boolean.parseBoolean(info.isResult()) && !StringUtils.isEmpty(info.getUrl());
                            callback.onChecked(found ? info : null, null);
                        }
                        // Runs after the callback on every server answer, errors included, but not
                        // when the network test failed early.
                        reportDataManager.uploadReportData(searchKey);
                    }
                });
            }
        }, MODE_NETWORK);
    }

    @Override
    public void askForNewVersion() {
        askForNewVersion(context.getPackageName());
    }

    @Override
    public void askForNewVersion(String searchKey) {
        // Shown before the check starts and dismissed in every outcome, including the synchronous
        // no-network one.
        final ProgressDialog progress = UiUtil.createProgressDialog(context, 0);
        progress.setTitle(R.string.common_update_progress_dialog_title);
        progress.setMessage(context.getString(R.string.common_update_progress_dialog_message));
        progress.show();
        check(searchKey, new CheckCallback() {
            @Override
            public void onChecked(UpgradeInfo info, String error) {
                UiUtil.dismissDialog(progress);
                // Any error, including no network, gives the same generic toast; the error text
                // itself is not shown.
                if (error != null) {
                    UiUtil.showToast(context, context.getString(R.string.common_update_toast_error_message), Toast.LENGTH_SHORT);
                } else if (info == null) {
                    UiUtil.showToast(context, context.getString(R.string.common_update_toast_message), Toast.LENGTH_SHORT);
                } else {
                    showNewVersionDialog(info);
                }
            }
        });
    }

    private void showNewVersionDialog(final UpgradeInfo info) {
        View view = LayoutInflater.from(context).inflate(R.layout.update_new_version_dialog, null);
        ((TextView) view.findViewById(R.id.update)).setText(
                context.getString(R.string.auto_update_ask_update, info.getVersion()));
        final CheckBox notAsk = (CheckBox) view.findViewById(R.id.new_version_checkbox);
        DialogInterface.OnClickListener install = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadNewVersion(info);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (notAsk.isChecked()) {
                    // The declined version string makes askForNewVersionFlag answer false for that
                    // exact version, while a different later version is offered again.
                    // askForNewVersion itself ignores this preference.
                    prefs().edit().putString(KEY_NOT_ASK_VERSION, info.getVersion()).apply();
                }
            }
        };
        // The labels and the listeners are given in the same order, install first and cancel
        // second.
        AlertDialog dialog = UiUtil.createAlertDialog(context, 0, context.getString(R.string.auto_update_title), null,
                new int[]{R.string.auto_update_install, R.string.auto_update_cancel},
                new DialogInterface.OnClickListener[]{install, cancel});
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Tells whether there is a new version that the user has not declined with "don't ask again".
     */
    @Override
    public void askForNewVersionFlag(final CheckNewVersionListener listener) {
        check(context.getPackageName(), new CheckCallback() {
            @Override
            public void onChecked(UpgradeInfo info, String error) {
                // A failed check gives false just as an up-to-date app does. For example, with
                // "12" declined, an offer of "12" gives false and an offer of "13" gives true.
                listener.checkNewVersion(info != null
                        && !info.getVersion().equals(prefs().getString(KEY_NOT_ASK_VERSION, null)));
            }
        });
    }

    /**
     * Checks at most once per delay time (setDelayTime); a call within it answers
     * onSuccess(false, 0) without asking the server. newFlag is the new version's number.
     */
    @Override
    public void askForNewVersionBackground(final CheckVersionBackgroundListener listener) {
        // Math.abs also throttles a stamp that lies in the future: one hour ahead, with a one-day
        // delay, still skips the check.
        long last = prefs().getLong(KEY_LAST_CHECK, 0);
        // Example: the last check was 10 hours ago and the delay is one day, so 10h < 24h and the
        // listener hears onSuccess(false, 0) at once, on the caller's thread.
        if (Math.abs(System.currentTimeMillis() - last) < delayTime.getDelayTime()) {
            listener.onSuccess(false, 0);
            return;
        }
        check(context.getPackageName(), new CheckCallback() {
            @Override
            public void onChecked(UpgradeInfo info, String error) {
                if (error != null) {
                    listener.onFail(error);
                    return;
                }
                // Stamped only after the server answered without error, whether or not a version
                // was found, so a failed check is tried again on the next call instead of waiting
                // out the delay.
                prefs().edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
                // Stays 0 when there is no new version or the version is not a plain long. For
                // example, "12" gives 12, while "1.2" gives 0 and logs a warning.
                long flag = 0;
                if (info != null) {
                    try {
                        flag = Long.parseLong(info.getVersion());
                    } catch (NumberFormatException e) {
                        LogUtil.getInstance().warn(TAG, "version is not a number: " + info.getVersion());
                    }
                }
                // hasNewVersionInfo ignores the "don't ask again" choice, unlike
                // askForNewVersionFlag.
                listener.onSuccess(info != null, flag);
            }
        });
    }

    /**
     * Downloads the APK with the DownloadManager; DownloadCompleteReveiver then starts the install.
     */
    @Override
    public void downloadNewVersion(UpgradeInfo info) {
        // The report and the receiver's install parameters are set before the job is submitted, so
        // both are in place before the download can end.
        reportDataManager.addDownloadReport(true, info.getKey(), info.getOriginVersion(), info.getVersion());
        DownloadCompleteReveiver.setInstallParams(info, reportDataManager, false);
        // No callback is passed, so this method never learns whether the download failed.
        jobRunner.submit(new DownloadNewVersionJob(context.getApplicationContext(), info, true, null, false),
                null, MODE_NETWORK, "download");
    }
}
