/*
 * Builds the question area row by row: each string in words becomes a horizontal LinearLayout of
 * one-character grids. Only the row equal to answer becomes fill-in blanks, except the letters
 * whose positions are listed in removes and any punctuation appended from rightWords. Every other
 * row shows all of its characters. Row layouts and grid views are cached by index and reused, so
 * clearLevel must detach them before the next showQuestion. The QuestionGrid list that is returned
 * can then be filled with a saved answer through setHistoryUserAnswerData.
 */
package com.lz.localgamewywlx.adapter.mjtk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.utils.LayoutParamsUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.view.TextMidBlodTextView;

import java.util.ArrayList;
import java.util.List;

public class MjtkQuestionShowAdapter {
    /**
     * Caches indexed by row number and by running grid number over all rows; they grow to the
     * largest level seen and are never shrunk.
     */
    private List<LinearLayout> mListAllRows=new ArrayList<>();
    private List<View> mListAllGrids=new ArrayList<>();

    public List<QuestionGrid> showQuestion(final Context mContext, final LinearLayout linearLayout, final int gridWidth, String[] words, String[] rightWords, List<Integer> removes, String answer){
        // Nothing is built when words is empty or gridWidth is zero or below, and the method
        // returns null.
        if(words!=null&&words.length>0&&gridWidth>0){
            // indexgrid counts every grid over all rows and indexes the cache. indexletter restarts
            // on each row, skips the appended punctuation grid and is the position inside the
            // answer that removes refers to.
            int indexgrid=0;
            int indexletter=0;
            List<QuestionGrid> mListGrids=new ArrayList<>();
            for (int i=0;i<words.length;i++){
                indexletter=0;

                LinearLayout lllGrids;
                // Reuse the cached row at this index or create and cache a new one.
                if(mListAllRows.size()>i){
                    lllGrids=mListAllRows.get(i);
                }else{
                    lllGrids=new LinearLayout(mContext);
                    mListAllRows.add(lllGrids);
                }

                lllGrids.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(lllGrids);

                // Read after addView, which gives a new LinearLayout default LinearLayout params,
                // so the cast and the assignments below work.
                LinearLayout.LayoutParams llparamsGvContent = (LinearLayout.LayoutParams) lllGrids.getLayoutParams();

                // Only rows after the first get a gap, scaled from 18.
                if(i==0){
                    llparamsGvContent.topMargin = 0;
                }else{
                    llparamsGvContent.topMargin = ScreenUtils.getFitScreenSizeDp2Px(mContext,18.0f);
                }

                llparamsGvContent.width = LinearLayout.LayoutParams.MATCH_PARENT;
                llparamsGvContent.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                llparamsGvContent.gravity= Gravity.CENTER;
                lllGrids.setGravity(Gravity.CENTER);
                lllGrids.setLayoutParams(llparamsGvContent);

                String word=words[i];

                // answer must be non-null here. It is compared with the row text before any
                // punctuation is appended, so the appended mark does not affect the match.
                boolean isRowRight=answer.equals(word);

                //需要添加的标点
                boolean needChangeBiaoDian=false;

                // A non-empty rightWords[i] is appended to the row as an extra last grid. Shorter
                // or null rightWords arrays simply add nothing.
                if(rightWords!=null&&rightWords.length>i&&!TextUtils.isEmpty(rightWords[i])){
                    word+=rightWords[i];
                    needChangeBiaoDian=true;
                }

                char[] chars=word.toCharArray();
                for (int j=0;j<chars.length;j++,indexgrid++){
                    View viewItem;
                    // Reuse or inflate the grid for this running position across all rows.
                    if(mListAllGrids.size()>indexgrid){
                        viewItem=mListAllGrids.get(indexgrid);
                    }else{
                        viewItem=View.inflate(mContext, R.layout.view_mjtkquestion_grid, null);
                        mListAllGrids.add(viewItem);
                    }
                    lllGrids.addView(viewItem);

                    FrameLayout fl_grid_text=viewItem.findViewById(R.id.fl_grid_text);

                    TextMidBlodTextView tv_grid=viewItem.findViewById(R.id.tv_grid);
                    // The stroke color has a zero alpha byte in Color.parseColor's #AARRGGBB form,
                    // so the stroke width is set but nothing shows.
                    tv_grid.setStroke(ScreenUtils.getFitScreenSizeDp2Px(mContext,3.0f), Color.parseColor("#00deb98b"));

                    View view_gird_bottom_line= viewItem.findViewById(R.id.view_gird_bottom_line);


                    LinearLayout.LayoutParams viewItemParams=(LinearLayout.LayoutParams) fl_grid_text.getLayoutParams();

                    view_gird_bottom_line.setVisibility(View.VISIBLE);

                    QuestionGrid questionGrid=new QuestionGrid();

                    // Every grid, including the punctuation grid, records its expected character.
                    questionGrid.setRightString(chars[j]+"");

                    if(isRowRight){
                        view_gird_bottom_line.setVisibility(View.VISIBLE);

                        // A letter in removes is pre-filled in the default color with a zero-width
                        // bottom line. For example, answer "ABCD" with removes [1] shows B, and A,
                        // C and D are blanks.
                        if(removes!=null&&removes.contains(indexletter)){
                            questionGrid.setBiaoDian(false);
                            questionGrid.setStatus(AnswerMjtkQuestionAdapter.grid_queation_status_default_fill);
                            tv_grid.setText(chars[j]+"");
                            tv_grid.setTextColor(AnswerMjtkQuestionAdapter.color_default);


                            viewItemParams.width=gridWidth;
                            viewItemParams.height= gridWidth;

                            LayoutParamsUtil.setLinearLayoutParams(view_gird_bottom_line,0,-1,null);

                        }else{

                            // The appended punctuation mark is shown at its natural size, with no
                            // bottom line, and is flagged as punctuation.
                            if(needChangeBiaoDian&&j==chars.length-1){
                                questionGrid.setBiaoDian(true);

                                questionGrid.setStatus(AnswerMjtkQuestionAdapter.grid_queation_status_default_fill);
                                tv_grid.setText(chars[j]+"");
                                tv_grid.setTextColor(AnswerMjtkQuestionAdapter.color_default);
                                viewItemParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
                                viewItemParams.height= WindowManager.LayoutParams.WRAP_CONTENT;

                                LayoutParamsUtil.setLinearLayoutParams(view_gird_bottom_line,0,-1,null);

                            }else{
                                questionGrid.setBiaoDian(false);
                                questionGrid.setStatus(AnswerMjtkQuestionAdapter.grid_queation_status_clear);

                                tv_grid.setText("");
                                tv_grid.setTextColor(AnswerMjtkQuestionAdapter.color_normal);
                                viewItemParams.width=gridWidth;
                                viewItemParams.height= gridWidth;

                                // For example, gridWidth 60 gives a line width of (int)(60*23/30)
                                // = 46.
                                LayoutParamsUtil.setLinearLayoutParams(view_gird_bottom_line,(int)(gridWidth*23.0f/30.0f),-1,null);

                            }
                        }
                    }else{

                        // Rows other than the answer show every character at its natural size with
                        // the bottom line hidden. Only the appended mark is flagged as
                        // punctuation.
                        if(needChangeBiaoDian&&j==chars.length-1){
                            questionGrid.setBiaoDian(true);
                        }else{
                            questionGrid.setBiaoDian(false);
                        }
                        questionGrid.setStatus(AnswerMjtkQuestionAdapter.grid_queation_status_default_fill);

                        tv_grid.setText(chars[j]+"");
                        tv_grid.setTextColor(AnswerMjtkQuestionAdapter.color_default);

                        viewItemParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
                        viewItemParams.height= WindowManager.LayoutParams.WRAP_CONTENT;

                        view_gird_bottom_line.setVisibility(View.GONE);

                        LayoutParamsUtil.setLinearLayoutParams(view_gird_bottom_line,0,-1,null);

                    }
                    // Applies whichever size the branch chose to the text frame.
                    fl_grid_text.setLayoutParams(viewItemParams);

                    questionGrid.setView(viewItem);
                    mListGrids.add(questionGrid);

                    // The appended punctuation grid does not advance the letter position, so
                    // positions in removes count letters only.
                    if(!needChangeBiaoDian||j!=chars.length-1){
                        indexletter++;
                    }
                }

            }

            return mListGrids;
        }
        // Reached only through the guard above.
        return null;
    }

    /**
     * 已经做过了,然后进来的，这时候，要加载已经作过的答案
     * @param listGrids
     * @param answer
     */
    public void setHistoryUserAnswerData(List<QuestionGrid> listGrids, String answer){
        // Writes a saved answer back into the grids, one character per grid in list order, with
        // punctuation grids included.
        if(listGrids!=null&&!TextUtils.isEmpty(answer)){
            char[] chars=answer.toCharArray();
            // A length mismatch leaves all grids unchanged rather than filling them in part.
            if(listGrids.size()!=chars.length){
                return;
            }
            for (int i=0;i<listGrids.size();i++){
                QuestionGrid questionGrid=listGrids.get(i);
                String answerChar=chars[i]+"";
                TextMidBlodTextView tv_grid=questionGrid.getView().findViewById(R.id.tv_grid);
                tv_grid.setText(answerChar);

                String rightString=questionGrid.getRightString();
                // A wrong character is shown in the error color. A matching character keeps the
                // color it already has.
                if(!TextUtils.isEmpty(rightString)&&!rightString.equals(answerChar)){
                    tv_grid.setTextColor(AnswerMjtkQuestionAdapter.color_error);
                }
            }
        }
    }

    /**
     * 清空本关的数据
     */
    public void clearLevel(){
        // Each row is detached from its parent and emptied, which also detaches the grids it held;
        // the caches stay filled for reuse.
        if(mListAllRows!=null){
            for (LinearLayout linearLayout:mListAllRows){
                ViewParent viewParent=linearLayout.getParent();
                if(viewParent!=null){
                    ((ViewGroup)viewParent).removeView(linearLayout);
                }
                linearLayout.removeAllViews();
            }
        }
        if(mListAllGrids!=null){
            // Also detaches any cached grid that still has another parent.
            for (View view:mListAllGrids){
                ViewParent viewParent=view.getParent();
                if(viewParent!=null){
                    ((ViewGroup)viewParent).removeView(view);
                }
            }
        }
    }

    /**
     * Inner, non-static record for one question grid: its view, its expected character, its status
     * code, an optional link to an answer grid and the punctuation flag.
     */
    public class QuestionGrid {
        private View view; // 本身的View
        private String rightString;    //正确的字符
        private int status;
        /**
         * Holds an answer grid from MjtkAnswerShowAdapter; showQuestion leaves it null.
         */
        private MjtkAnswerShowAdapter.AnswerGrids answerGrids;
        /**
         * True only for the grid holding the punctuation appended from rightWords.
         */
        private boolean isBiaoDian;

        public MjtkAnswerShowAdapter.AnswerGrids getAnswerGrids() {
            return answerGrids;
        }

        public void setAnswerGrids(MjtkAnswerShowAdapter.AnswerGrids answerGrids) {
            this.answerGrids = answerGrids;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public String getRightString() {
            return rightString;
        }

        public void setRightString(String rightString) {
            this.rightString = rightString;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isBiaoDian() {
            return isBiaoDian;
        }

        public void setBiaoDian(boolean biaoDian) {
            isBiaoDian = biaoDian;
        }
    }
}
