/*
 * Binds the meanings of one word into a list row: a numbered sense line and up to four example
 * sentences. Each example starts with a label image drawn by CenterImageSpan. All text fields
 * arrive URL-encoded and are decoded before display. Each item's isShowLiJu flag chooses between
 * showing the examples and showing only a divider.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.WordDetailBean;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;

public class WordDetailAdapter extends CommonAdapter<WordDetailBean.ItemsBean> {
    public WordDetailAdapter(Context context, int layoutId, List<WordDetailBean.ItemsBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, WordDetailBean.ItemsBean item, int position) {
        String cixing = item.getCixing();
        cixing = TextUtils.isEmpty(cixing) ? "" : URLDecoder.decode(cixing);
        String shiyi = item.getShiyi();
        shiyi = TextUtils.isEmpty(shiyi) ? "" : URLDecoder.decode(shiyi);
        TextView tvDes = viewHolder.getView(R.id.tv_des);
        if (TextUtils.isEmpty(cixing)) {
            // Numbering follows list position: at position 2 with no part of speech, shiyi "走"
            // gives "3. 走"; with one, the two are joined by a full-width comma.
            tvDes.setText((position + 1) + ". " + shiyi);
        } else {
            tvDes.setText((position + 1) + ". " + cixing + "，" + shiyi);
        }

        TextView tvLiju1 = viewHolder.getView(R.id.tv_liju1);
        TextView tvLiju2 = viewHolder.getView(R.id.tv_liju2);
        TextView tvLiju3 = viewHolder.getView(R.id.tv_liju3);
        TextView tvLiju4 = viewHolder.getView(R.id.tv_liju4);

        String liju1 = TextUtils.isEmpty(item.getLiju1()) ? "" : URLDecoder.decode(item.getLiju1());
        String liju2 = TextUtils.isEmpty(item.getLiju2()) ? "" : URLDecoder.decode(item.getLiju2());
        String liju3 = TextUtils.isEmpty(item.getLiju3()) ? "" : URLDecoder.decode(item.getLiju3());
        String liju4 = TextUtils.isEmpty(item.getLiju4()) ? "" : URLDecoder.decode(item.getLiju4());
        View viewFenge = viewHolder.getView(R.id.view_fenge);
        // With examples off, all four are hidden and the divider is shown; with them on, the
        // divider is hidden.
        if (!item.isShowLiJu()) {
            tvLiju1.setVisibility(View.GONE);
            tvLiju2.setVisibility(View.GONE);
            tvLiju3.setVisibility(View.GONE);
            tvLiju4.setVisibility(View.GONE);
            viewFenge.setVisibility(View.VISIBLE);
        } else {
            viewFenge.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(liju1)) {
                // The text keeps "例句" as its first two characters and the span covers just those
                // two, so the image replaces them; the space after keeps a gap before the
                // sentence.
                SpannableString spannableString = new SpannableString("例句 " + liju1);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zczt_lj_bq);
                // The label is sized to 43 by 17 dp, converted to pixels by ScreenUtils; the span
                // centers on the bottom of these bounds.
                drawable.setBounds(0, 0, ScreenUtils.getFitScreenSizeDp2Px(mContext, 43), ScreenUtils.getFitScreenSizeDp2Px(mContext, 17));
                CenterImageSpan span = new CenterImageSpan(drawable);
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvLiju1.setText(spannableString);
                tvLiju1.setVisibility(View.VISIBLE);
            } else {
                // Empty examples are cleared as well as hidden, so a recycled row shows no old
                // sentence.
                tvLiju1.setText("");
                tvLiju1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(liju2)) {
                SpannableString spannableString = new SpannableString("例句 " + liju2);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zczt_lj_bq);
                drawable.setBounds(0, 0, ScreenUtils.getFitScreenSizeDp2Px(mContext, 43), ScreenUtils.getFitScreenSizeDp2Px(mContext, 17));
                CenterImageSpan span = new CenterImageSpan(drawable);
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvLiju2.setText(spannableString);
                tvLiju2.setVisibility(View.VISIBLE);
            } else {
                tvLiju2.setText("");
                tvLiju2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(liju3)) {
                SpannableString spannableString = new SpannableString("例句 " + liju3);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zczt_lj_bq);
                drawable.setBounds(0, 0, ScreenUtils.getFitScreenSizeDp2Px(mContext, 43), ScreenUtils.getFitScreenSizeDp2Px(mContext, 17));
                CenterImageSpan span = new CenterImageSpan(drawable);
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvLiju3.setText(spannableString);
                tvLiju3.setVisibility(View.VISIBLE);
            } else {
                tvLiju3.setText("");
                tvLiju3.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(liju4)) {
                SpannableString spannableString = new SpannableString("例句 " + liju4);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zczt_lj_bq);
                drawable.setBounds(0, 0, ScreenUtils.getFitScreenSizeDp2Px(mContext, 43), ScreenUtils.getFitScreenSizeDp2Px(mContext, 17));
                CenterImageSpan span = new CenterImageSpan(drawable);
                spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvLiju4.setText(spannableString);
                tvLiju4.setVisibility(View.VISIBLE);
            } else {
                tvLiju4.setText("");
                tvLiju4.setVisibility(View.GONE);
            }
        }
    }

    /*设置图片样式*/
    public class CenterImageSpan extends ImageSpan {
        public CenterImageSpan(Drawable d) {
            super(d);
        }

        /**
         * Draws the image centered on the text line instead of on the baseline. Only draw is
         * overridden, so the width the span takes comes from ImageSpan.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The text's middle is the mean of baseline+ascent and baseline+descent, minus half
            // the image height. With y 100, ascent -40, descent 10 and bounds bottom 34:
            // (110+60)/2 = 85, 85-17 = 68, so the image spans 68 to 102, centered at 85. Integer
            // division rounds down.
            int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
            // Save and restore keep the translation from moving whatever the canvas draws next.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
