/*
 * Both public methods bring a view's layout params into the form its parent type expects and then
 * hand them to apply, which changes only the fields the caller passed. Existing params are reused
 * or converted, so values the caller did not pass stay as they were.
 */
package com.lz.localgamewywlx.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Changes the size and margins of a view inside a LinearLayout or a FrameLayout. A width or
 * height of -1 keeps the current value (so MATCH_PARENT cannot be set through here), and null
 * margins keep the current margins.
 */
public class LayoutParamsUtil {

    /**
     * @param margins {left, top, right, bottom} in px, or null
     */
    public static void setLinearLayoutParams(View view, int width, int height, int[] margins) {
        // The conversion order matters. Params of the right type are edited in place.
        // MarginLayoutParams are copied with their margins kept. Plain params keep only width and
        // height. A view with no params starts at WRAP_CONTENT in both directions.
        ViewGroup.LayoutParams old = view.getLayoutParams();
        LinearLayout.LayoutParams params;
        if (old instanceof LinearLayout.LayoutParams) {
            params = (LinearLayout.LayoutParams) old;
        } else if (old instanceof ViewGroup.MarginLayoutParams) {
            params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) old);
        } else if (old != null) {
            params = new LinearLayout.LayoutParams(old);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The -1 and null checks happen in apply, after the conversion, so values left unchanged
        // come from the old params.
        apply(view, params, width, height, margins);
    }

    /**
     * @param margins {left, top, right, bottom} in px, or null
     */
    public static void setFrameLayoutParams(View view, int width, int height, int[] margins) {
        // Same chain as for LinearLayout: an existing FrameLayout.LayoutParams keeps its gravity
        // because it is edited in place.
        ViewGroup.LayoutParams old = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (old instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) old;
        } else if (old instanceof ViewGroup.MarginLayoutParams) {
            params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) old);
        } else if (old != null) {
            params = new FrameLayout.LayoutParams(old);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        apply(view, params, width, height, margins);
    }

    /**
     * Shared by both setters; params is the already converted object, so anything the caller did
     * not pass keeps its old value.
     */
    private static void apply(View view, ViewGroup.MarginLayoutParams params, int width, int height, int[] margins) {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, which is why that value means "keep" here
        // and cannot be set.
        if (width != -1) {
            params.width = width;
        }
        if (height != -1) {
            params.height = height;
        }
        // An array shorter than four values is ignored rather than partly applied.
        if (margins != null && margins.length >= 4) {
            params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }
        // Setting the params again is what requests a new layout, even when the same object was
        // edited in place.
        view.setLayoutParams(params);
    }
}
