package com.lz.localgamewywlx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout with fit sizes (see FitSizeView): its own padding, size and margins from the
 * layout are scaled to the screen width. Children are not changed.
 */
public class FitSizeLinearLayout extends LinearLayout {

    /** True until the layout params from the XML have been scaled. */
    private boolean mFitLayoutParams;

    public FitSizeLinearLayout(Context context) {
        this(context, null);
    }

    public FitSizeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            FitSizeView.fitPadding(this);
            mFitLayoutParams = true;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (mFitLayoutParams) {
            mFitLayoutParams = false;
            FitSizeView.fitLayoutParams(getContext(), params);
        }
        super.setLayoutParams(params);
    }
}
