/*
 * Helpers for the upgrade UI: reading the app's version code, building themed alert and progress
 * dialogs, closing a dialog and showing a toast. The dialogs are only built, not shown; the caller
 * shows them and later passes them to dismissDialog.
 */
package com.common.upgrade.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * UI工具
 */
public class UiUtil {


    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails, and that is what the method then returns.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.getInstance().warn("", e.getMessage());
        }
        return versionCode;
    }

    /**
     * 生成可自定义的Dialog，显示动态信息和一至三个按钮。
     *
     * @param context    Activity context
     * @param dialogId   Dialog的主题资源ID
     * @param message    Dialog的消息、内容
     * @param btnTextIds 按钮文字内容id
     */
    public static AlertDialog createAlertDialog(Context context, int dialogId,
                                                String title, String message, int[] btnTextIds,
                                                DialogInterface.OnClickListener[] btnListeners) {

        AlertDialog.Builder builder;

        // dialogId is passed as the theme resource for the builder.
        builder = new AlertDialog.Builder(context, dialogId);
        builder.setTitle(title);
        builder.setMessage(message);

        // set buttons
        if (btnTextIds.length == 1) {
            // Buttons are set by array length: one gives positive; two give positive and negative;
            // three give positive, neutral and negative, in that order. Any other length adds no
            // buttons. btnListeners must be at least as long as btnTextIds.
            builder.setPositiveButton(btnTextIds[0], btnListeners[0]);

        } else if (btnTextIds.length == 2) {
            builder.setPositiveButton(btnTextIds[0], btnListeners[0]);
            builder.setNegativeButton(btnTextIds[1], btnListeners[1]);

        } else if (btnTextIds.length == 3) {
            builder.setPositiveButton(btnTextIds[0], btnListeners[0]);
            builder.setNeutralButton(btnTextIds[1], btnListeners[1]);
            builder.setNegativeButton(btnTextIds[2], btnListeners[2]);

        }

        return builder.create();
    }

    /**
     * 生成可自定义的无限循环的ProgressDialog。
     *
     * @param dialogId Dialog的主题资源ID
     */
    public static ProgressDialog createProgressDialog(Context context,
                                                      int dialogId) {

        ProgressDialog dialog;

        dialog = new ProgressDialog(context, dialogId);
        // Indeterminate, so it shows ongoing activity without a percentage; cancelable, so the
        // back key can close it.
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        return dialog;
    }

    public static void dismissDialog(Dialog dialog){
        // Does nothing for null or for a dialog that is not showing; cancel also runs any cancel
        // listener set on the dialog.
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.cancel();
            }
        }
    }

    /**
     * 提示消息
     */
    public static void showToast(Context context, String message, int duration) {
        // Toast needs a thread with a Looper, such as the main thread.
        Toast.makeText(context, message, duration).show();
    }
}
