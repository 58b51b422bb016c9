/*
 * Wraps one private preferences file named wywlx behind a cached instance that is rebuilt whenever
 * a different application context is passed in. The plain getters and setters map to fixed keys.
 * The keyed ones prefix their key with unlock_, cardxh_, zhuanti_level_ or tili_, so each scene or
 * card mode gets its own entry. Every write uses apply, which returns before the value reaches
 * disk while later reads already see it.
 */
package com.lz.localgamewywlx.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;

import com.lz.localgamewywlx.R;

/**
 * The app's settings and the signed-in user, kept in one preferences file.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private SharedPreferences mSharedPreferences;

    public static SharedPreferencesUtil getInstance(Context context) {

        // The application contexts are compared by identity, so a differing one replaces the
        // cached instance instead of reusing it.
        if (instance == null || instance.mContext != context.getApplicationContext()) {

            instance = new SharedPreferencesUtil(context.getApplicationContext());
        }

        return instance;
    }

    private Context mContext;

    private SharedPreferencesUtil(Context context) {

        mContext = context;

        mSharedPreferences = context.getSharedPreferences("wywlx", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's id, "0" when nobody is signed in.
     */
    public String getUserid() {

        return mSharedPreferences.getString("userid", "0");
    }

    public void setUserid(String userid) {

        mSharedPreferences.edit().putString("userid", userid).apply();
    }

    public boolean getIsWxLogin() {

        return mSharedPreferences.getBoolean("is_wx_login", false);
    }

    /**
     * Signing out also forgets the user's id and VIP flag.
     */
    public void setIsWxLogin(boolean isWxLogin) {

        SharedPreferences.Editor editor = mSharedPreferences.edit().putBoolean("is_wx_login", isWxLogin);

        // Removing userid makes getUserid return "0" again, and removing is_vip makes getIsVip
        // return false.
        if (!isWxLogin) {

            editor.remove("userid").remove("is_vip");
        }

        editor.apply();
    }

    /**
     * Forgets everything stored here (after the account was deleted).
     */
    public void clearData() {

        // clear removes every key, including the unlock, card, level and stamina entries, not only
        // the account ones.
        mSharedPreferences.edit().clear().apply();
    }

    public String getAppName() {

        return mContext.getString(R.string.app_name);
    }

    public String getAppCompany() {

        return mContext.getString(R.string.app_company);
    }

    public boolean getIsVip() {

        return mSharedPreferences.getBoolean("is_vip", false);
    }

    public void setIsVip(boolean isVip) {

        mSharedPreferences.edit().putBoolean("is_vip", isVip).apply();
    }

    /**
     * Whether the scene or item named by the key was unlocked (by an ad or a purchase).
     */
    public boolean getUnLock(String key) {

        // Example: key level3 is stored as unlock_level3, and a key never set reads false.
        return mSharedPreferences.getBoolean("unlock_" + key, false);
    }

    public void setUnLock(String key, boolean unLock) {

        mSharedPreferences.edit().putBoolean("unlock_" + key, unLock).apply();
    }

    /**
     * The knowledge card last read under the key (a card mode, mode_word or mode_collection), 1
     * before any.
     */
    public int getCardXh(String key) {

        // Example: key mode_word is read from cardxh_mode_word and gives 1 until a card is saved
        // there.
        return mSharedPreferences.getInt("cardxh_" + key, 1);
    }

    public void setCardXh(String key, int xh) {

        mSharedPreferences.edit().putInt("cardxh_" + key, xh).apply();
    }

    /**
     * The index of the topic question last passed under the key (mtype + word), -1 before any.
     */
    public int getZhuanTiLevel(String key) {

        // With -1 before any pass, level + 1 gives 0 for the first question.
        return mSharedPreferences.getInt("zhuanti_level_" + key, -1);
    }

    public void setZhuanTiLevel(String key, int level) {

        mSharedPreferences.edit().putInt("zhuanti_level_" + key, level).apply();
    }

    /**
     * How much of a stamina or hint scene was used, under a key that TiLiUtil makes per day.
     */
    public int getTiliUsed(String key) {

        // Missing keys read 0, so a key that has not been written yet starts with nothing used.
        return mSharedPreferences.getInt("tili_" + key, 0);
    }

    public void setTiliUsed(String key, int used) {

        mSharedPreferences.edit().putInt("tili_" + key, used).apply();
    }

    /**
     * The app's share address (printed as a QR code on the worksheets).
     */
    public String getShareUrl() {

        return mSharedPreferences.getString("share_url", "https://h5.example/");
    }
}
