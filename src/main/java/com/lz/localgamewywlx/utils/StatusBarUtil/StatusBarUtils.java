/*
 * Controls the status bar on API 19 and later: whether it is transparent over the content, its
 * background and the colour of its icons. On Lollipop and newer, window flags and
 * setStatusBarColor are used. On 4.4 the translucent-status flag is used instead. A non-colour
 * background is shown in a tagged view of status-bar height added to the decor view.
 */
package com.lz.localgamewywlx.utils.StatusBarUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Status bar look: transparent over the content, a given background, dark or light icons.
 */
public class StatusBarUtils {

    /**
     * The tag lets later calls find and reuse the same background view instead of adding another.
     */
    private static final String TAG_STATUS_BAR_VIEW = "status_bar_bg_view";

    /**
     * Makes the status bar transparent and lets the content extend under it. The page then has to
     * leave room for it itself (see getStatusBarHeight).
     */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag has to be cleared, and system bar backgrounds turned on, for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lays the content out under the bar; the existing flags are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Dark (true) or light (false) status bar icons and text. Needs Android 6.0; earlier
     * versions keep their light icons.
     */
    public static void setStatusBarFontColor(Activity activity, boolean dark) {
        // LIGHT_STATUS_BAR exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // The LIGHT_STATUS_BAR flag asks for dark icons, so dark adds it and light removes it;
        // other flags are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Gives the status bar the drawable as background, the content staying below the bar. A
     * plain colour becomes the bar colour; any other drawable is shown in a view of the bar's
     * height placed behind the transparent bar.
     */
    public static void setStatusBarBg(Activity activity, Drawable drawable) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A plain colour returns early and adds no view.
            if (drawable instanceof ColorDrawable) {
                window.setStatusBarColor(((ColorDrawable) drawable).getColor());
                return;
            }
            // The bar turns transparent so that the tagged view below shows through it.
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Android 4.4: the bar is translucent and the content keeps out of it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                // fitsSystemWindows pads the content below the translucent bar.
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View barView = decorView.findViewWithTag(TAG_STATUS_BAR_VIEW);
        if (barView == null) {
            barView = new View(activity);
            barView.setTag(TAG_STATUS_BAR_VIEW);
            // The view is the decor view's last child and sits at its top, as tall as
            // getStatusBarHeight reports.
            decorView.addView(barView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        // Each call replaces the drawable of the single tagged view.
        barView.setBackground(drawable);
    }

    /** Height of the status bar in px, 0 if the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // The framework's status_bar_height dimension is looked up by name; an id of 0 means it
        // was not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
