package com.lz.localgamewywlx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lz.localgamewywlx.utils.ScreenUtils;

/**
 * Plain view whose layout sizes are fit sizes: the width, height, margins and padding written in
 * the layout are read as dp of the 375dp-wide design and scaled to the screen width, like
 * ScreenUtils.getFitScreenSizeDp2Px. The other FitSize views share the static helpers below.
 */
public class FitSizeView extends View {

    /** True until the layout params from the XML have been scaled. */
    private boolean mFitLayoutParams;

    public FitSizeView(Context context) {
        this(context, null);
    }

    public FitSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            fitPadding(this);
            mFitLayoutParams = true;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (mFitLayoutParams) {
            mFitLayoutParams = false;
            fitLayoutParams(getContext(), params);
        }
        super.setLayoutParams(params);
    }

    /**
     * Rounds the corners of the background by radius px. A colour background keeps its colour;
     * any other non-shape background is replaced by a transparent one.
     */
    public void setCornerRadius(int radius) {
        Drawable background = getBackground();
        GradientDrawable shape;
        if (background instanceof GradientDrawable) {
            shape = (GradientDrawable) background.mutate();
        } else {
            shape = new GradientDrawable();
            shape.setColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT);
        }
        shape.setCornerRadius(radius);
        setBackground(shape);
    }

    /** Scales a px size inflated from dp in the layout to the same fit size in px. */
    static int fitSize(Context context, float px) {
        return ScreenUtils.getFitScreenSizeDp2Px(context, px / context.getResources().getDisplayMetrics().density);
    }

    static void fitPadding(View view) {
        Context c = view.getContext();
        view.setPaddingRelative(fitSize(c, view.getPaddingStart()), fitSize(c, view.getPaddingTop()),
                fitSize(c, view.getPaddingEnd()), fitSize(c, view.getPaddingBottom()));
    }

    /**
     * Scales explicit sizes and margins; MATCH_PARENT and WRAP_CONTENT stay. Meant for the first
     * params a view gets, which are the ones the inflater built from the layout.
     */
    static void fitLayoutParams(Context c, ViewGroup.LayoutParams params) {
        if (params == null) {
            return;
        }
        if (params.width > 0) {
            params.width = fitSize(c, params.width);
        }
        if (params.height > 0) {
            params.height = fitSize(c, params.height);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
            boolean relative = mp.isMarginRelative();
            int start = mp.getMarginStart();
            int end = mp.getMarginEnd();
            mp.setMargins(fitSize(c, mp.leftMargin), fitSize(c, mp.topMargin), fitSize(c, mp.rightMargin), fitSize(c, mp.bottomMargin));
            if (relative) {
                mp.setMarginStart(fitSize(c, start));
                mp.setMarginEnd(fitSize(c, end));
            }
        }
    }
}
