// Stand-in for the maker's ad library (com.lz.lzadutis), which can't be had from a registry here: ads are not
// rebuilt, so every rewarded-ad play fails (error code 1) unless a test asked for the next one to succeed.
package com.lz.lzadutis.utils.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;

public class AdPlayUtil {

    /** Callbacks of one play, always on the main thread: playShow then playSuccess, or playFailed alone. */
    public interface AdPlayStatus {
        void playShow(AdShowBean adShowBean);

        void playSuccess(AdSuccessBean adSuccessBean);

        void playFailed(AdErrorBean adErrorBean);
    }

    static final int ERROR_NO_AD = 1;

    private static AdPlayUtil sInstance;
    private static boolean sNextPlaySucceeds;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AdPlayUtil() {
    }

    public static synchronized AdPlayUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdPlayUtil();
        }
        return sInstance;
    }

    /** Plays a rewarded ad for the activity; the outcome is posted to the main thread, never given at once. */
    public void playJlAd(final Activity activity, final AdPlayStatus status) {
        final boolean succeeds = takeNextPlaySucceeds() && activity != null && !activity.isFinishing();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == null) {
                    return;
                }
                if (succeeds) {
                    status.playShow(new AdShowBean());
                    status.playSuccess(new AdSuccessBean("jl", "", 0));
                } else {
                    status.playFailed(new AdErrorBean(ERROR_NO_AD, "no ad could be shown"));
                }
            }
        });
    }

    /** Test hook, never called by the app: whether the next playJlAd call (only that one) succeeds. */
    public static synchronized void setNextPlaySucceedsForTest(boolean succeeds) {
        sNextPlaySucceeds = succeeds;
    }

    private static synchronized boolean takeNextPlaySucceeds() {
        boolean succeeds = sNextPlaySucceeds;
        sNextPlaySucceeds = false;
        return succeeds;
    }
}
