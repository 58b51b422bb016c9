package com.lz.localgamewywlx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Installed apps.
 */
public class ApkFile {

    /**
     * Whether the app with this package name is installed, e.g. "com.tencent.mm" for WeChat.
     */
    public static boolean isAPKinstall(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
