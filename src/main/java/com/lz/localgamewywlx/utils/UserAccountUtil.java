package com.lz.localgamewywlx.utils;

import android.content.Context;

import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

public class UserAccountUtil {

    /**
     * VIP rights need a signed-in user whom the server last reported as VIP.
     */
    public static boolean canUseVip(Context context) {

        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(context);

        return preferences.getIsWxLogin() && preferences.getIsVip();
    }
}
