/*
 * Asks the user to leave a store review or send feedback by email, once a call counter kept in
 * default shared preferences reaches 20. tryShowCommentDialog checks the counter and network
 * availability, then either shows the dialog or notifies the DismissListener at once. While the
 * dialog is up, the activity's window is dimmed, and the dialog's dismiss listener restores the
 * saved alpha and dim amount. Both buttons and a cancel set the stored has-comment flag, which
 * stops later prompts, and each of them notifies the listener.
 */
package com.bravimex.weather.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.background.CommonUtils;

public class MarketCommentDialog {
    private Activity activity;
    private Context context;
    private DismissListener listener;
    private Handler handler;

    /**
     * Keeps the activity for window and dialog work, and its application context for preferences
     * and for starting activities.
     */
    public MarketCommentDialog(final Activity activity, DismissListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.listener = listener;
        this.handler = new Handler();
    }

    /**
     * shouldShowCommentDialog runs first, so the counter advances even when there is no network.
     * Returns true only when the dialog was shown; in the false case the listener is notified
     * here.
     */
    public boolean tryShowCommentDialog() {
        if (shouldShowCommentDialog() && com.bravimex.weather.background.CommonUtils.isNetworkAvailable(context)) {
            showCommentDialog();
            return true;
        }
        notifyDismissed();
        return false;
    }

    /**
     * A failure to start the store activity, such as no app handling market links, is logged and
     * ignored.
     */
    private void openMarketComment() {
        Intent intent = buildMarketIntent();
        try {
            context.startActivity(intent);
        } catch (Exception exception) {
            Logger2.error("MarketManger", exception.toString());
        }
    }

    private Intent buildMarketIntent() {
        String urlString = "market://details?id=" + this.context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(urlString));
        return intent;
    }

    private void showCommentDialog() {
        // Alpha and dim amount are copied out before dimWindow changes the same attributes, so the
        // dismiss listener can restore them.
        final WindowManager.LayoutParams originalParams = activity.getWindow().getAttributes();
        final float originalAlpha = originalParams.alpha;
        final float originalDimAmount = originalParams.dimAmount;
        dimWindow();
        final Dialog commentDialog = new Dialog(this.activity, R.style.TANCStyle);
        LayoutInflater mInflater = LayoutInflater.from(this.context);
        View mView = mInflater.inflate(R.layout.market_dialog, null);
        // The cancel button opens a feedback email, then marks the prompt done and closes the
        // dialog, just like the comment button.
        mView.findViewById(R.id.market_cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFeedbackEmail();
                setHasComment(true);
                commentDialog.dismiss();
                notifyDismissed();
            }
        });

        mView.findViewById(R.id.market_comment_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMarketComment();
                setHasComment(true);
                commentDialog.dismiss();
                notifyDismissed();
            }
        });
        commentDialog.setContentView(mView);
        // Touches outside the dialog do not close it; only the back key (which cancels it) or the
        // buttons do.
        commentDialog.setCanceledOnTouchOutside(false);
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = originalAlpha;
                params.dimAmount = originalDimAmount;
                activity.getWindow().setAttributes(params);
            }
        });
        // A cancel also marks the prompt done; the dismiss listener still runs afterwards and
        // restores the window.
        commentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setHasComment(true);
                notifyDismissed();
            }
        });

        // A failure to show is printed and swallowed.
        try {
            commentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail composer with a fixed subject and the app version in the body; failures such as
     * no mail app are printed and ignored.
     */
    private void sendFeedbackEmail() {
        try {
            String versionName = CommonUtils.getVersionName(context);

            Intent testIntent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + "feedback" + "@" + "mail.example";
            testIntent.setData(Uri.parse(uriText));
            testIntent.putExtra(Intent.EXTRA_SUBJECT, "Real-time weather");
            testIntent.putExtra(Intent.EXTRA_TEXT, "From real-time weather " + versionName + " ");
            testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(testIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dimWindow() {
        final WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // Dims the host activity's window before the dialog appears; the dialog's dismiss
        // listener restores it.
        params.alpha = 0.5f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
    }

    private boolean shouldShowCommentDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasComment = prefs.getBoolean("market_has_comment", false);
        int checkCount = prefs.getInt("market_check_count", 0);
        Logger2.debug("MarketManger", "[isNeedComment], hasComment:" + hasComment + ", checkCount:" + checkCount);
        // Ask for a comment only once the check count reaches 20
        if (!hasComment) {
            // Trace: a stored 0 becomes 1, is saved, and the method returns false. After 19 calls
            // the stored value is 19; the 20th call computes 20, returns true and saves nothing,
            // so every later call also returns true until the has-comment flag is set.
            if (++checkCount < 20) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("market_check_count", checkCount);
                editor.commit();
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Writes synchronously with commit; every caller here passes true.
     */
    private void setHasComment(boolean need) {
        Logger2.debug("MarketManger", "[setHasComment], need:" + need);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("market_has_comment", need).commit();
    }

    /**
     * The return value says whether a listener was set; callers here ignore it.
     */
    private boolean notifyDismissed() {
        if (listener != null) {
            listener.onDismiss();
            return true;
        }
        return false;
    }

    public interface DismissListener {
        public void onDismiss();
    }
}
