/*
 * Keeps a full-screen activity's content above the soft keyboard. assistActivity attaches a global
 * layout listener to the first child of the content frame. On each layout,
 * possiblyResizeChildOfContent compares the visible frame with the root height and shrinks or
 * restores the child's height by editing its own LayoutParams. The listener keeps the instance
 * alive as long as the view tree does.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lz.localgamewywlx.interfac.IOnSoftinputShow;

/**
 * Keeps inputs above the soft keyboard on full-screen pages, where adjustResize has no effect:
 * while the keyboard is up the page's root view is shortened to the visible area, and it gets its
 * own height back when the keyboard goes.
 */
public class SoftHideKeyBoardUtil {

    /**
     * The view that is resized, together with its own params object, which is edited in place.
     */
    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mParams;
    /**
     * The height the params had before any resize, for example MATCH_PARENT, restored when the
     * keyboard goes.
     */
    private final int mOriginalHeight;
    private final IOnSoftinputShow mOnShow;
    /**
     * Starts at 0, so the first layout is always measured.
     */
    private int mUsableHeightPrevious;

    /**
     * Call after setContentView. The callback (may be null) runs each time the keyboard appears.
     */
    public static void assistActivity(Activity activity, IOnSoftinputShow onShow) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            // Nothing happens when the content frame has no child yet, which is why this must
            // follow setContentView.
            new SoftHideKeyBoardUtil(content.getChildAt(0), onShow);
        }
    }

    private SoftHideKeyBoardUtil(View child, IOnSoftinputShow onShow) {
        mChildOfContent = child;
        mParams = child.getLayoutParams();
        mOriginalHeight = mParams.height;
        mOnShow = onShow;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Bottom edge of what the keyboard leaves visible, in window coordinates.
        int usableHeightNow = r.bottom;
        // Skipping unchanged frames also stops a loop, because requestLayout below fires another
        // global layout.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeightNow;
        int fullHeight = mChildOfContent.getRootView().getHeight();
        // More than a quarter of the screen hidden means the keyboard is showing.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            int[] location = new int[2];
            mChildOfContent.getLocationInWindow(location);
            // The view's top offset is subtracted so it ends at the visible bottom; with its top
            // at 60 it gets 1140px.
            mParams.height = usableHeightNow - location[1];
            if (mOnShow != null) {
                mOnShow.onShow();
            }
        } else {
            mParams.height = mOriginalHeight;
        }
        // Needed because the params object was changed directly rather than set again.
        mChildOfContent.requestLayout();
    }
}
