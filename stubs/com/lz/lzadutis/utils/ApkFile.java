// Stand-in for the maker's ad library (com.lz.lzadutis), which can't be had from a registry here: asks the
// PackageManager whether an app is installed and which authority the app's FileProvider has.
package com.lz.lzadutis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

public class ApkFile {

    private ApkFile() {
    }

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

    /**
     * The authority of the FileProvider declared in the app's manifest (the first one, when it lists
     * several); packageName + ".fileprovider" when the manifest declares none.
     */
    public static String getProviderAuthor(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.authority != null && isFileProvider(context, provider.name)) {
                        return provider.authority.split(";")[0];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // Falls through to the conventional authority.
        }
        return packageName + ".fileprovider";
    }

    private static boolean isFileProvider(Context context, String className) {
        try {
            return FileProvider.class.isAssignableFrom(
                    Class.forName(className, false, context.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
