package com.lz.localgamewywlx.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user, kept in one preferences file.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private SharedPreferences mSharedPreferences;

    public static SharedPreferencesUtil getInstance(Context context) {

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
}
