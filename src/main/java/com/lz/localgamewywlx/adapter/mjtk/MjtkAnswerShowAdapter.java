/*
 * Lays out the answer grids at the bottom of the screen: each word becomes a square grid placed by
 * explicit margins inside a FrameLayout, whose height is resized to fit the rows. Grid views are
 * cached by index in mListAllGrids and reused on later calls. clearLevel must run before
 * showAnsers is called again, because adding a view that still has a parent throws an
 * IllegalStateException. Each call returns fresh AnswerGrids wrappers, in word order, pairing each
 * view with its status.
 */
package com.lz.localgamewywlx.adapter.mjtk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.view.FitSizeView;

import java.util.ArrayList;
import java.util.List;

public class MjtkAnswerShowAdapter {

    /**
     * Grid views kept across levels and indexed by word position, so a level with fewer words
     * reuses only the first entries and the rest stay cached.
     */
    private List<View> mListAllGrids=new ArrayList<>();

    /**
     * 显示答案，底部的所有文字
     * @param linearLayout  外层文字的view
     * @param words        文字内容
     * @param screenwidth   屏幕宽度
     * @param columns       列数
     * @param gridWidth     格子宽度
     * @param gridSpacing   格子左右间距
     */
    public List<AnswerGrids> showAnsers(Context mContext, FrameLayout linearLayout, List<String> words, int screenwidth, int columns, int gridWidth, int gridSpacing,String textColor,int textSize,int imgId,int corner){
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if(linearLayout==null||words==null||words.size()<=0){
            return null;
        }

        List<MjtkAnswerShowAdapter.AnswerGrids> mListGrids=new ArrayList<>();

        // The FrameLayout's own parent must be a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        // columns must be above zero. For example, 7 words in 4 columns with gridWidth 100 and
        // gridSpacing 10 gives rows 2 and height 2*100+1*10 = 210.
        int rows= (int) Math.ceil(words.size()*1.0/columns);
        int height=rows*gridWidth+(rows-1)*gridSpacing;
        layoutParams.height=height;
        linearLayout.setLayoutParams(layoutParams);

        int size=words.size();

        int paddingleft;

        // Centers the block of grids horizontally. With several rows the full column width is
        // centered: (500-400-30)/2 = 35 for screenwidth 500. A single row centers only the grids
        // present: 3 words give (500-300-20)/2 = 90.
        if(rows>1){
            paddingleft=(screenwidth- gridWidth*columns-(columns-1)*gridSpacing)/2;
        }else{
            paddingleft=(screenwidth-words.size()*gridWidth-(words.size()-1)*gridSpacing)/2;

        }

        for(int i=0;i<size;i++){
            View convertView;
            // Reuse the cached view at this index when there is one, else inflate a new one and
            // cache it.
            if(mListAllGrids.size()>i){
                convertView=mListAllGrids.get(i);
            }else{
                convertView=View.inflate(mContext, R.layout.view_game_bottom_grid,null);
                mListAllGrids.add(convertView);
            }


            // The view is added before its layout params are read, because a view inflated with a
            // null root has none until addView assigns the FrameLayout's defaults.
            linearLayout.addView(convertView);


            // Row-major placement, continuing the example above: index 5 is row 1, column 1, so
            // leftMargin = 35+1*110 = 145 and topMargin = 110.
            int row=i/columns;
            int column=i%columns;

            int dis=gridWidth+gridSpacing;

            FrameLayout.LayoutParams GridMainlaParam = (FrameLayout.LayoutParams) convertView.getLayoutParams();
                GridMainlaParam.width = gridWidth;
                GridMainlaParam.height = gridWidth;
                GridMainlaParam.leftMargin = paddingleft+column*dis;
                GridMainlaParam.topMargin = row*dis;
            convertView.setLayoutParams(GridMainlaParam);

            RelativeLayout rl_grid=  convertView.findViewById(R.id.rl_grid);

            LinearLayout.LayoutParams rl_grid_params=(LinearLayout.LayoutParams)rl_grid.getLayoutParams();
            rl_grid_params.height=gridWidth;
            rl_grid_params.width=gridWidth;
            rl_grid.setLayoutParams(rl_grid_params);


            TextView tv_grid =  convertView.findViewById(R.id.tv_grid);
            tv_grid.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
            tv_grid.setText(words.get(i));
            tv_grid.setVisibility(View.VISIBLE);
            // An empty color keeps whatever text color the view already has. A non-empty value
            // must be a color string that Color.parseColor accepts.
            if(!TextUtils.isEmpty(textColor)){
                tv_grid.setTextColor(Color.parseColor(textColor));
            }

            ImageView iv_grid_bg2=convertView.findViewById(R.id.iv_grid_bg2);
            iv_grid_bg2.setVisibility(View.VISIBLE);
            iv_grid_bg2.setBackgroundResource(imgId);

            FitSizeView viewGrid=convertView.findViewById(R.id.view_grid_bg1);
            viewGrid.setCornerRadius(corner);

            AnswerGrids answerGrids=new AnswerGrids();
            // Every grid starts in the unused status, whatever status its reused view had before.
            answerGrids.setStatus(AnswerMjtkQuestionAdapter.grid_answer_status_unused);
            answerGrids.setViewGrid(convertView);
            mListGrids.add(answerGrids);
        }

        return mListGrids;
    }

    public List<AnswerGrids> showAnsers(Context mContext, FrameLayout linearLayout, List<String> words, int screenwidth, int columns, int gridWidth, int gridSpacing){
        // Uses white 20 dp text, the mjtk_bg_font background and a corner radius from
        // ScreenUtils.getFitScreenSizeDp2Px for 3.0f.
        return showAnsers(mContext,linearLayout, words, screenwidth, columns,gridWidth,gridSpacing,"#ffffff",20,R.mipmap.mjtk_bg_font, ScreenUtils.getFitScreenSizeDp2Px(mContext,3.0f));
    }

    /**
     * Inner, non-static wrapper, so it can only be created through an adapter instance; it pairs a
     * grid view with its status code.
     */
    public class AnswerGrids {
        private View viewGrid;

        public View getViewGrid() {
            return viewGrid;
        }
        public void setViewGrid(View viewGrid) {
            this.viewGrid = viewGrid;
        }

        private int status;

        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }


    }

    /**
     * Detaches every cached view from its parent but keeps it in the cache, so the next showAnsers
     * can add it again.
     */
    public void clearLevel(){
        if(mListAllGrids!=null){
            for (View view:mListAllGrids){
                ViewParent viewParent=view.getParent();
                if(viewParent!=null){
                    ((ViewGroup)viewParent).removeView(view);
                }
            }
        }
    }

}
