/*
 * Renders each answered question on a result list: a right or wrong status icon, then the
 * URL-decoded question text in one of two modes chosen by tmtype. For "xz" the target word is
 * coloured through an HTML font tag and Html.fromHtml. Any other type blanks the first occurrence
 * of the answer with underscores and lays the text out through TianKongTextView.setString, using
 * sizes scaled from dp by ScreenUtils.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.view.TianKongTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

public class CyEndPageAdapter extends CommonAdapter<TiMuBean> {

    public CyEndPageAdapter(Context context, int layoutId, List<TiMuBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, TiMuBean tiMuBean, int position) {
        final ImageView iv_status = holder.getView(R.id.iv_status);
        if (tiMuBean.isAnswerRight()) {
            iv_status.setImageResource(R.mipmap.test_over_right);
        } else {
            iv_status.setImageResource(R.mipmap.test_over_wrong);
        }


        final TextView tv_des = holder.getView(R.id.tv_des);

        String tmTypeName = tiMuBean.getTmtype();
        final TianKongTextView tianKongTextView = holder.getView(R.id.tv_content);

        String content = URLDecoder.decode(tiMuBean.getTimu());
        if("xz".equals(tmTypeName)){
            tv_des.setText("字词解释");


            String wordStr = tiMuBean.getWord();
            if (!TextUtils.isEmpty(wordStr)) {
                wordStr = URLDecoder.decode(wordStr);
                // String.replace colours every occurrence of the word, not just the first. An
                // empty word leaves the text plain.
                content = content.replace(wordStr, "<font color=#5574d8>" + wordStr + "</font>");
            }

            tianKongTextView.setText(Html.fromHtml(content));
        }else {

            tv_des.setText("文章填空");



            String answerStr = URLDecoder.decode(tiMuBean.getAnswer());
            String replaceStr = "";
            // One underscore per answer character, so a two-character answer becomes "__".
            for(int i =0;i<answerStr.length();i++){
                replaceStr+="_";
            }


            // Pattern.quote makes any regex characters in the answer match literally, and
            // replaceFirst blanks only the first occurrence. The second argument is the width of
            // one "我" glyph plus 2 px; the later sizes are dp values scaled to pixels.
            tianKongTextView.setString(content.replaceFirst(Pattern.quote(answerStr),replaceStr),(int)tianKongTextView.getPaint().measureText("我")+2, ScreenUtils.getFitScreenSizeDp2Px(mContext,1.5f), Color.parseColor("#1e1413"), ScreenUtils.getFitScreenSizeDp2Px(mContext,10),ScreenUtils.getFitScreenSizeDp2Px(mContext,40));

        }


    }


}
