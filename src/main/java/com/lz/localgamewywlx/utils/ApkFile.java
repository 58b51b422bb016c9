/*
 * Delegates the installed-app check to the ad library's ApkFile of the same name and returns its
 * answer unchanged.
 */
package com.lz.localgamewywlx.utils;

import android.content.Context;

/**
 * Installed apps.
 */
public class ApkFile {

    /**
     * Whether the app with this package name is installed, e.g. "com.tencent.mm" for WeChat; the
     * ad library answers it.
     */
    public static boolean isAPKinstall(Context context, String packageName) {
        return com.lz.lzadutis.utils.ApkFile.isAPKinstall(context, packageName);
    }
}
