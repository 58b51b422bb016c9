package com.lz.localgamewywlx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView with fit sizes (see FitSizeView): the text size, line spacing, padding, size and
 * margins from the layout, and text sizes set later in dp, are scaled to the screen width. It can
 * also draw a border around itself (setStroke).
 */
public class FitSizeTextView extends TextView {

    /** True until the layout params from the XML have been scaled. */
    private boolean mFitLayoutParams;
    private int mStrokeWidth;
    private int mStrokeColor;
    private Paint mStrokePaint;

    public FitSizeTextView(Context context) {
        this(context, null);
    }

    public FitSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FitSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            FitSizeView.fitPadding(this);
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, FitSizeView.fitSize(context, getTextSize()));
            setLineSpacing(FitSizeView.fitSize(context, getLineSpacingExtra()), getLineSpacingMultiplier());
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

    /** A size in dp is taken as a fit size; other units are used as they are. */
    @Override
    public void setTextSize(int unit, float size) {
        if (unit == TypedValue.COMPLEX_UNIT_DIP) {
            float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, FitSizeView.fitSize(getContext(), px));
        } else {
            super.setTextSize(unit, size);
        }
    }

    /**
     * Draws a border of width px in color just inside the view's edges; a width of 0 or a fully
     * transparent colour hides it.
     */
    public void setStroke(int width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStrokeWidth <= 0 || Color.alpha(mStrokeColor) == 0) {
            return;
        }
        if (mStrokePaint == null) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(mStrokeColor);
        float half = mStrokeWidth / 2f;
        float left = getScrollX() + half;
        float top = getScrollY() + half;
        canvas.drawRect(left, top, left + getWidth() - mStrokeWidth, top + getHeight() - mStrokeWidth, mStrokePaint);
    }
}
