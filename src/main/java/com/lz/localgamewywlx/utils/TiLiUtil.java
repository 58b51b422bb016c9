package com.lz.localgamewywlx.utils;

import android.content.Context;

import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stamina ("tl_" scenes) and hint tickets ("ts_" scenes): a number of free uses a day per scene,
 * counted afresh each day. VIP users are never short of either.
 */
public class TiLiUtil {

    private static final int DEFAULT_CNT = 5;

    private static final Map<String, Integer> DEFAULT_CNTS = new HashMap<>();

    static {
        DEFAULT_CNTS.put("tl_cy", 3);
        DEFAULT_CNTS.put("tl_free_print", 1);
        DEFAULT_CNTS.put("tl_zhlx", 10);
        DEFAULT_CNTS.put("tl_xc", 10);
        DEFAULT_CNTS.put("tl_sc", 10);
        DEFAULT_CNTS.put("tl_tjz", 10);
        DEFAULT_CNTS.put("tl_mjtk", 10);
        DEFAULT_CNTS.put("tl_xc_zt", 10);
    }

    public static int getDefaultTiliCnt(String scene) {

        Integer cnt = DEFAULT_CNTS.get(scene);

        return cnt == null ? DEFAULT_CNT : cnt;
    }

    public static boolean hasTili(Context context, String scene) {

        return UserAccountUtil.canUseVip(context)
                || SharedPreferencesUtil.getInstance(context).getTiliUsed(todayKey(scene)) < getDefaultTiliCnt(scene);
    }

    public static void cutTili(Context context, String scene) {

        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(context);

        preferences.setTiliUsed(todayKey(scene), preferences.getTiliUsed(todayKey(scene)) + 1);
    }

    /**
     * Refills the scene, as after a rewarded ad.
     */
    public static void clearTili(Context context, String scene) {

        SharedPreferencesUtil.getInstance(context).setTiliUsed(todayKey(scene), 0);
    }

    private static String todayKey(String scene) {

        return scene + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
