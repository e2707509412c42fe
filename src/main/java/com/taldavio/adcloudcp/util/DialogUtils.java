/*
 * Helpers to show dialogs. One shows a DialogFragment under a tag. The other builds a confirm
 * AlertDialog that reports the user's choice through ConfirmCallback: "确定" calls onConfirm, and
 * "取消", the back key or a touch outside calls onCancel.
 */
package com.taldavio.adcloudcp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.taldavio.adcloudcp.callback.ConfirmCallback;

/**
 * 功能描述：
 * 对话框工具类
 */
public class DialogUtils {

    /** 以 tag 显示一个 DialogFragment */
    public static void showDialog(FragmentManager fragmentManager, String tag, DialogFragment dialog) {
        // The tag lets the FragmentManager find the dialog again, for example to check whether it
        // is already showing.
        dialog.show(fragmentManager, tag);
    }

    /** 显示带“取消”“确定”两个按钮的确认框，结果交给 callback */
    public static void showConfirmDialog(Activity activity, String title, String message,
                                         final ConfirmCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dismiss triggered by a button does not fire the OnCancelListener, so
                        // onCancel is never called twice for one tap.
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This listener covers closing without a button, such as the back key.
                        // Without it the callback would get no result at all. The callback must be
                        // non-null, because it is used without a check.
                        callback.onCancel();
                    }
                })
                .show();
    }
}
