package com.lz.localgamewywlx.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView with fit sizes (see FitSizeView): its padding, size and margins from the layout are
 * scaled to the screen width.
 */
public class FitSizeImageView extends ImageView {

    /** The background given in the layout (may be null), kept for subclasses that swap it. */
    protected Drawable drawable;
    /** True until the layout params from the XML have been scaled. */
    private boolean mFitLayoutParams;

    public FitSizeImageView(Context context) {
        this(context, null);
    }

    public FitSizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawable = getBackground();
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
