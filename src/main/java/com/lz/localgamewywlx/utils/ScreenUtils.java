/*
 * Screen measurements and unit conversions, plus the immersive navigation-bar mode. Sizes are read
 * from the real display metrics, which include the system bars. getFitScreenSizeDp2Px builds on
 * getScreenWidth, so fit sizes follow the current orientation's width.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes and unit conversion. "Fit" sizes are given in dp of a 375dp-wide design and
 * scaled to the real screen width, so they take the same share of the width on every device.
 */
public class ScreenUtils {

    /** Width in dp of the design that fit sizes refer to. */
    private static final float DESIGN_WIDTH_DP = 375f;

    /**
     * Converts a design dp size to px for this screen: dp * screenWidthPx / 375. For example, 20 on
     * a 1080px-wide screen gives 58px.
     */
    public static int getFitScreenSizeDp2Px(Context context, float dp) {
        // Because the real width is used, a fit size is larger in landscape, where the width is
        // the longer side.
        return Math.round(dp * getScreenWidth(context) / DESIGN_WIDTH_DP);
    }

    /** Plain dp to px with the screen density. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Full width of the display in px, system bars included. */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /** Full height of the display in px, system bars included. */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * Hides the navigation bar in sticky immersive mode and lays the content out behind it. The
     * flags are added to those already set, so the status bar calls can follow in any order.
     */
    public static void hideSystemUI(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The flags are OR-ed into the current value so that earlier flags, such as those from
        // StatusBarUtils, are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * getRealMetrics exists from API 17 on; earlier versions, a missing WindowManager or a zero
     * width fall back to the resource metrics, which may leave out the system bars.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
            if (metrics.widthPixels > 0) {
                return metrics;
            }
        }
        return context.getResources().getDisplayMetrics();
    }
}
