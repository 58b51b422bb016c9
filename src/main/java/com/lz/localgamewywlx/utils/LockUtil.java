/*
 * Decides whether a scene (a game mode or the wrong-answer book) may be entered and runs the
 * unlock flow when it may not. checkUnLockStatus builds a LockPointBean from a fixed lock table,
 * the stored unlock flags and the VIP state. unLockScene takes that bean, shows the matching float
 * and reports the outcome through IUnlockSuccess with a code from 0 to 3. The ad and VIP steps are
 * delegated to FloatShowUtil and ClickUtil.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lz.localgamewywlx.App;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.LockPointBean;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IUnlockSuccess;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The locked scenes: the modes and the wrong-answer book.
 */
public class LockUtil {

    /**
     * Each scene's lock type: "0" open, "1" a rewarded ad or VIP unlocks it, "2" only VIP does.
     */
    private static final Map<String, String> LOCK_TYPES = new HashMap<>();

    static {
        // Scene keys map to lock types; a scene not listed here is treated as open.
        LOCK_TYPES.put("zhlx", "1");
        LOCK_TYPES.put("xc", "0");
        LOCK_TYPES.put("sc", "1");
        LOCK_TYPES.put("tjz", "1");
        LOCK_TYPES.put("mjtk", "2");
        LOCK_TYPES.put("ctb", "1");
    }

    /**
     * A scene is open when it has no lock, was unlocked before, or the user is a VIP.
     */
    public static LockPointBean checkUnLockStatus(String scene) {

        // An unknown scene such as "abc" gets lock type "0" and is therefore always open.
        String locktype = LOCK_TYPES.containsKey(scene) ? LOCK_TYPES.get(scene) : "0";

        // The checks short-circuit, so the stored flag is read only for locked scenes and the VIP
        // state only when that flag is false.
        boolean unlock = "0".equals(locktype)
                || SharedPreferencesUtil.getInstance(App.getContext()).getUnLock(scene)
                || UserAccountUtil.canUseVip(App.getContext());

        return new LockPointBean(scene, locktype, unlock);
    }

    /**
     * Reports how the scene opens: 0 it is open, 1 a rewarded ad unlocked it (its float is
     * closed), 2 and 3 the VIP purchase was started from the VIP-lock and the ad-lock float.
     */
    public static void unLockScene(final Activity activity, final FrameLayout frameFloat,
                                   final LockPointBean bean, final IUnlockSuccess unlockSuccess) {

        // An open scene calls back with 0 immediately and shows no float.
        if (bean.isUnlock()) {

            unlockSuccess.onSuccess(0);

            return;
        }

        // Lock type "2" offers only the VIP purchase; type "1" and any other value fall through to
        // the float that offers both the ad and VIP.
        if ("2".equals(bean.getLocktype())) {

            FloatShowUtil.showVipUnlockFloat(activity, frameFloat, new IOnBtnClick() {

                @Override
                public void onClick(Object... obj) {

                    // The callback runs before the purchase starts, so callers learn the choice
                    // with code 2 even if the purchase is never completed.
                    unlockSuccess.onSuccess(2);

                    buyVip(activity);
                }
            });

            return;
        }

        FloatShowUtil.showUnLockFloat(activity, frameFloat, new IOnBtnClick() {

            @Override
            public void onClick(Object... obj) {

                // obj[0] must be an Integer: 0 means the user chose the ad, and any other value
                // means VIP.
                if ((int) obj[0] == 0) {

                    // The ad placement is named after the scene, so scene "sc" uses "jiesuo_sc";
                    // this method itself records no unlock.
                    FloatShowUtil.playAd(activity, "jiesuo_" + bean.getScene(), new Runnable() {

                        @Override
                        public void run() {

                            // The float is hidden only after the ad's completion runnable fires,
                            // and then code 1 is reported.
                            FloatShowUtil.hideFloat(frameFloat);

                            unlockSuccess.onSuccess(1);
                        }
                    });
                } else {

                    unlockSuccess.onSuccess(3);

                    buyVip(activity);
                }
            }
        });
    }

    /**
     * The stamina scene of a mode.
     */
    public static String getTiliScene(String mtype) {

        // For example, mode "xc" gives "tl_xc".
        return "tl_" + mtype;
    }

    /**
     * Package-private; the purchase is started by sending ClickUtil a ClickBean whose method is
     * "czVip".
     */
    static void buyVip(Activity activity) {

        ClickBean clickBean = new ClickBean();

        clickBean.setMethod("czVip");

        ClickUtil.click(activity, clickBean);
    }
}
