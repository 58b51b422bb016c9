package com.lz.localgamewywlx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * FitSizeTextView in medium bold: the glyphs are filled and also stroked with a thin outline of
 * 1/35 of the text size, between regular and bold.
 */
public class TextMidBlodTextView extends FitSizeTextView {

    public TextMidBlodTextView(Context context) {
        this(context, null);
    }

    public TextMidBlodTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextMidBlodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getTextSize() / 35f);
        super.onDraw(canvas);
    }
}
