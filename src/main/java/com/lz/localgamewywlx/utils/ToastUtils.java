package com.lz.localgamewywlx.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lz.localgamewywlx.App;

/**
 * Short toasts; the form without a Context uses the application's.
 */
public class ToastUtils {

    public static void showShortToast(String msg) {

        showShortToast(App.getContext(), msg);
    }

    public static void showShortToast(Context context, String msg) {

        if (!TextUtils.isEmpty(msg)) {

            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
