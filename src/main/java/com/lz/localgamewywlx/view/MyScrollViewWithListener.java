/*
 * A ScrollView that passes its new vertical offset to one registered listener on each scroll
 * change.
 */
package com.lz.localgamewywlx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollViewWithListener extends ScrollView {
    private int scrollY;
    private OnScrollListener onScrollListener;//创建滚动接口变量
    public interface OnScrollListener{//创建滚动接口
        void onScroll(int scrollY);
    }
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public MyScrollViewWithListener(Context context) {
        super(context);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calls super first, then reads getScrollY and passes it on; without a listener the value
        // is only stored in the field.
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = getScrollY();
        if (onScrollListener != null)
            onScrollListener.onScroll(scrollY);
    }


}
