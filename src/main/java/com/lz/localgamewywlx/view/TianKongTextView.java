package com.lz.localgamewywlx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Text with blanks to fill (填空). After setString each '_' of the text is drawn as an empty slot
 * with an underline, and the text is wrapped character by character on lines of equal height.
 * The view's text stays the string with its underscores. Any other setText shows plain text
 * again.
 */
public class TianKongTextView extends FitSizeTextView {

    /** True while the text set by setString is shown as blanks. */
    private boolean mTianKong;
    private String mString;
    private int mBlankWidth;
    private int mUnderlineHeight;
    private int mUnderlineColor;
    private int mUnderlineGap;
    private int mMinLineHeight;
    private Paint mUnderlinePaint;

    /** Results of the last measure: x and line of each char (line -1: not drawn), line widths. */
    private float[] mCharX;
    private int[] mCharLine;
    private float[] mLineWidth;
    private int mLineCount;
    private int mLineHeight;

    public TianKongTextView(Context context) {
        this(context, null);
    }

    public TianKongTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TianKongTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text with each '_' as a blank slot.
     *
     * @param text            the text; '\n' starts a new line
     * @param blankWidth      width in px of the slot of one '_'
     * @param underlineHeight thickness in px of a slot's underline
     * @param underlineColor  colour of the underlines
     * @param underlineGap    space in px between the text and the underline; each line is this
     *                        much taller than the text
     * @param minLineHeight   minimum height in px of each line, 0 for none; the text and the
     *                        underline are centred in it
     */
    public void setString(String text, int blankWidth, int underlineHeight, int underlineColor, int underlineGap, int minLineHeight) {
        mString = text == null ? "" : text;
        mBlankWidth = blankWidth;
        mUnderlineHeight = underlineHeight;
        mUnderlineColor = underlineColor;
        mUnderlineGap = underlineGap;
        mMinLineHeight = minLineHeight;
        setText(mString);
        mTianKong = true;
        requestLayout();
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mTianKong = false;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mTianKong) {
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        float maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE : widthSize - paddingH;
        float textWidth = breakLines(maxWidth);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : (int) Math.ceil(textWidth) + paddingH;
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = mLineCount * mLineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Places every char on a line no wider than maxWidth (a char wider than the line gets a line
     * of its own) and sets the line height.
     *
     * @return the width of the widest line
     */
    private float breakLines(float maxWidth) {
        TextPaint paint = getPaint();
        int length = mString.length();
        mCharX = new float[length];
        mCharLine = new int[length];
        mLineWidth = new float[length + 1];
        int line = 0;
        float x = 0;
        float widest = 0;
        for (int i = 0; i < length; i++) {
            char c = mString.charAt(i);
            mCharLine[i] = -1;
            if (c == '\n') {
                line++;
                x = 0;
                continue;
            }
            if (c == '\r' || Character.isLowSurrogate(c)) {
                continue;
            }
            int end = i + (Character.isHighSurrogate(c) && i + 1 < length ? 2 : 1);
            float w = c == '_' ? mBlankWidth : paint.measureText(mString, i, end);
            if (x > 0 && x + w > maxWidth) {
                line++;
                x = 0;
            }
            mCharX[i] = x;
            mCharLine[i] = line;
            x += w;
            mLineWidth[line] = x;
            widest = Math.max(widest, x);
        }
        mLineCount = length == 0 ? 0 : line + 1;
        Paint.FontMetrics fm = paint.getFontMetrics();
        mLineHeight = Math.max(mMinLineHeight, (int) Math.ceil(fm.descent - fm.ascent + mUnderlineGap));
        return widest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mTianKong) {
            super.onDraw(canvas);
            return;
        }
        if (mCharX == null || mCharX.length != mString.length()) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        if (mUnderlinePaint == null) {
            mUnderlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mUnderlinePaint.setColor(mUnderlineColor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int gravity = getGravity();
        float top = getPaddingTop() + verticalOffset(gravity, contentHeight - mLineCount * mLineHeight);
        // Text and underline together are centred in each line.
        float textTop = (mLineHeight - fontHeight - mUnderlineGap) / 2f;
        for (int i = 0; i < mCharX.length; i++) {
            int line = mCharLine[i];
            if (line < 0) {
                continue;
            }
            float x = getPaddingLeft() + horizontalOffset(gravity, contentWidth - mLineWidth[line]) + mCharX[i];
            float lineTop = top + line * mLineHeight;
            float baseline = lineTop + textTop - fm.ascent;
            char c = mString.charAt(i);
            if (c == '_') {
                // A 1px inset on each side keeps the slots of adjacent blanks apart.
                float underlineTop = baseline + fm.descent + mUnderlineGap / 2f - mUnderlineHeight / 2f;
                canvas.drawRect(x + 1, underlineTop, x + mBlankWidth - 1, underlineTop + mUnderlineHeight, mUnderlinePaint);
            } else {
                int end = i + (Character.isHighSurrogate(c) && i + 1 < mString.length() ? 2 : 1);
                canvas.drawText(mString, i, end, x, baseline, paint);
            }
        }
    }

    private static float horizontalOffset(int gravity, float space) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            return space / 2f;
        }
        // END and START carry the RIGHT and LEFT bits, so left-to-right text is assumed.
        return horizontal == Gravity.RIGHT ? space : 0;
    }

    private static float verticalOffset(int gravity, float space) {
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (space <= 0 || vertical == Gravity.TOP) {
            return 0;
        }
        return vertical == Gravity.CENTER_VERTICAL ? space / 2f : vertical == Gravity.BOTTOM ? space : 0;
    }
}
