/*
 * Draws a grid of numbered cards. Numbers up to mIntUnLockCnt are shown, and the one equal to
 * mIntCurrentxh is highlighted. Higher numbers show a blank locked background.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectCardxhAdapter extends CommonAdapter<Integer> {
    private int mIntUnLockCnt;
    private int mIntCurrentxh;
    /**
     * Only changes the field. Rows already bound keep their look until the adapter is notified of
     * a change.
     */
    public void setmIntCurrentxh(int mIntCurrentxh) {
        this.mIntCurrentxh = mIntCurrentxh;
    }

    public SelectCardxhAdapter(Context context, int layoutId, List<Integer> datas, int mIntUnLockCnt, int mIntCurrentxh) {
        super(context, layoutId, datas);
        this.mIntUnLockCnt = mIntUnLockCnt;
        this.mIntCurrentxh = mIntCurrentxh;
    }

    @Override
    protected void convert(ViewHolder holder, Integer cardxh, int position) {
        final TextView textView = holder.getView(R.id.tv_cardxh);
        // With an unlock count of 3 and current 2: card 2 gets the "in" style, cards 1 and 3 get
        // the "ok" style, and card 4 and up are locked.
        if (cardxh <= mIntUnLockCnt) {
            textView.setText(cardxh+"");

            if (cardxh == mIntCurrentxh){
                textView.setBackgroundResource(R.mipmap.play_li_in);
                textView.setTextColor(Color.parseColor("#ca924b"));

            }else {
                textView.setBackgroundResource(R.mipmap.play_li_ok);
                textView.setTextColor(Color.parseColor("#b59266"));

            }

        } else {
            textView.setBackgroundResource(R.mipmap.play_li_lock);
            // Clears the text because a recycled view may still carry an earlier number.
            textView.setText("");
        }
    }

}
