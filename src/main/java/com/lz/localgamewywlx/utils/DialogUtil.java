/*
 * Builds confirmation dialogs on demand through a lazily created singleton whose getter is
 * synchronized. showZhuxiaoDialog does nothing for a null or finishing activity. Otherwise it
 * wires the ok button and, optionally, a cancel button, and passes the button's index to the
 * callback. With a null callback the buttons only close the dialog.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lz.localgamewywlx.interfac.IOnBtnClick;

/**
 * The app's confirmation dialogs.
 */
public class DialogUtil {

    private static DialogUtil instance;

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Reports 0 for the ok button and 1 for the cancel button, which shows only when showCancel
     * is true. Without a cancel button the dialog can't be dismissed any other way.
     */
    public void showZhuxiaoDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  boolean showCancel, final IOnBtnClick onBtnClick) {
        // Returning early keeps a dialog from being attached to an activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // setCancelable ties back-key and outside-touch dismissal to showCancel, so with only an
        // ok button the user must press it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(showCancel)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onBtnClick != null) {
                            onBtnClick.onClick(0);
                        }
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onBtnClick != null) {
                        onBtnClick.onClick(1);
                    }
                }
            });
        }
        builder.show();
    }
}
