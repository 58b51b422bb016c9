/*
 * Shows one fill-in-the-blank question and collects the answer by tapping character tiles.
 * setLevelData URL-decodes the question text, splits it into segments at punctuation and checks
 * that the answer is one whole segment. It then builds the question row and a shuffled grid of
 * bottom tiles through three adapters, and wires AnswerMjtkQuestionAdapter to report back through
 * this view's IOplayGameStatus methods. Those callbacks remove the tiles, show the right or error
 * icon and forward the level to IOnPassLevel. setHistoryAnswerLevelData draws the same question
 * read-only with a saved answer. levelClear resets everything before either setter draws.
 */
package com.lz.localgamewywlx.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.mjtk.AnswerMjtkQuestionAdapter;
import com.lz.localgamewywlx.adapter.mjtk.MjtkAnswerShowAdapter;
import com.lz.localgamewywlx.adapter.mjtk.MjtkQuestionShowAdapter;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.interfac.IOplayGameStatus;
import com.lz.localgamewywlx.utils.ScreenUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class CYWztkView extends FrameLayout implements IOplayGameStatus {
    /**
     * Set only by setLevelData. onGameFailed and onGameSuccess report it, and it stays null after
     * setHistoryAnswerLevelData.
     */
    private TiMuBean mTiMuCurrentLevel;
    private LinearLayout mLinearQuestionContainer;
    private MjtkQuestionShowAdapter mQuestionShowAdapter;
    private MjtkAnswerShowAdapter mAnswerShowAdapter;
    private int mIntBottomGridJianju;
    private FrameLayout mFrameBottoomGridContainer;
    private int mIntBottomGridLineNum;
    private int mIntBottomGridSize;
    private int mIntScreenWidth;
    private AnswerMjtkQuestionAdapter mAnswerQuestionAdapter;
    private ImageView mImageErrorIcon;
    private ImageView mImageRightIcon;
    private FrameLayout mFrameTiShiArea;
    private TextView mTextTiShi;
    /**
     * 答案提示区域 是否可点击
     */
    private boolean mBooleanGameEnable;
    /**
     * Receives the level when a game ends; it may stay null, and then results are not forwarded.
     */
    private IOnPassLevel iOnPassLevel;

    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

    public CYWztkView(Context context) {
        this(context, null);
    }

    public CYWztkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CYWztkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBooleanGameEnable = false;
        // Inflated without a parent and then added with MATCH_PARENT params, because inflating
        // with a null root drops the layout's own root params.
        View view = View.inflate(getContext(), R.layout.view_cy_tkt, null);
        mLinearQuestionContainer = view.findViewById(R.id.ll_juzi_container);
        mFrameTiShiArea = view.findViewById(R.id.fl_tishi_area);
        mTextTiShi = view.findViewById(R.id.tv_tishi_text);
        mFrameTiShiArea.setVisibility(GONE);

        mImageRightIcon = view.findViewById(R.id.iv_right_icon);
        mImageErrorIcon = view.findViewById(R.id.iv_error_icon);
        mFrameBottoomGridContainer = view.findViewById(R.id.fl_bottom_grid_container);
        mIntScreenWidth = ScreenUtils.getScreenWidth(getContext());
        // The count 5, the 8dp spacing and the 53dp tile size are passed unchanged to
        // MjtkAnswerShowAdapter.showAnsers.
        mIntBottomGridLineNum = 5;
        mIntBottomGridJianju = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 8);
        mIntBottomGridSize = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 53);
        ScrollView scrollView = view.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        mQuestionShowAdapter = new MjtkQuestionShowAdapter();
        mAnswerShowAdapter = new MjtkAnswerShowAdapter();
        mAnswerQuestionAdapter = new AnswerMjtkQuestionAdapter();

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLevelData(TiMuBean data) {
        // The old level is cleared first, so each early return below leaves an empty, unclickable
        // board. Returns after data is stored still keep it as the current level.
        levelClear();
        if (data == null) {
            return;
        }
        this.mTiMuCurrentLevel = data;
        String title_info = data.getTimu();
        if (TextUtils.isEmpty(title_info)) {
            return;
        }
        List<Integer> myfillList = data.getFills();
        List<String> allWorldList = new ArrayList<>();
        List<String> allPunctuationList = new ArrayList<>();//标点符号
        // Splits the decoded title at each punctuation character (\p{P}) and keeps the marks in
        // their own list. "ab,cd." gives segments ["ab","cd"] and marks [",","."]. "a,,b" gives
        // ["a","","b"], because each mark adds the segment before it even when that segment is
        // empty. A trailing segment is added only if it is non-empty.
        char[] charsArray = URLDecoder.decode(title_info).toCharArray();
        String s_word = "";
        for (int i = 0; i < charsArray.length; i++) {
            char c = charsArray[i];
            //匹配标点符号
            String s = "" + c;
            if (!Pattern.matches("\\p{P}", s)) {
                s_word = s_word + c;
            } else {
                allPunctuationList.add(s);
                allWorldList.add(s_word);
                s_word = "";
                continue;
            }
        }
        if (!TextUtils.isEmpty(s_word)) {
            allWorldList.add(s_word);
        }
        String answer = data.getAnswer();
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        answer = URLDecoder.decode(answer);
        mTextTiShi.setText(answer);
        // The answer must equal one whole segment; otherwise only the hint text is set and nothing
        // is drawn.
        if (!allWorldList.contains(answer)) {
            return;
        }
        // Answer positions listed in fills go to curLevelFillArray, and the other characters are
        // joined into s_word for the bottom tiles. Answer "abcd" with fills [1] gives [1] and
        // "acd"; null fills puts every character in s_word.
        s_word = "";
        ArrayList<Integer> curLevelFillArray = new ArrayList<>();
        char[] answerCharArray = answer.toCharArray();
        for (int j = 0; j < answerCharArray.length; j++) {
            char c = answerCharArray[j];
            if (myfillList == null || !myfillList.contains(j)) {
                s_word = s_word + c;
            } else {
                curLevelFillArray.add(j);
            }
        }
        // 29dp grid size is passed to the question row.
        int questionGridWidth = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 29);
        String[] allWorldArray = allWorldList.toArray(new String[allWorldList.size()]);
        String[] allPuncArray = allPunctuationList.toArray(new String[allPunctuationList.size()]);
        List<MjtkQuestionShowAdapter.QuestionGrid> questionGridList = mQuestionShowAdapter.showQuestion(getContext()
                , mLinearQuestionContainer, questionGridWidth, allWorldArray, allPuncArray, curLevelFillArray, answer);
        // The decoded characters from getGrx are appended to s_word. The tiles are thus the
        // unfilled answer characters plus these extras, one tile per character, shuffled on each
        // load.
        String otherSelectGrxStr = data.getGrx();
        if (!TextUtils.isEmpty(otherSelectGrxStr)) {
            otherSelectGrxStr = URLDecoder.decode(otherSelectGrxStr);
            for (char c : otherSelectGrxStr.toCharArray()) {
                s_word = s_word + c;
            }
        }
        char[] bottomCharArray = s_word.toCharArray();
        //底部可点击的汉字集合
        List<String> bottomWorldList = new ArrayList<>();
        if (bottomCharArray != null) {
            for (int i = 0; i < bottomCharArray.length; i++) {
                bottomWorldList.add("" + bottomCharArray[i]);
            }
        }
        Collections.shuffle(bottomWorldList);
        List<MjtkAnswerShowAdapter.AnswerGrids> answerGridsList
                = mAnswerShowAdapter.showAnsers(getContext(), mFrameBottoomGridContainer
                , bottomWorldList, mIntScreenWidth, mIntBottomGridLineNum, mIntBottomGridSize, mIntBottomGridJianju
                , "#ffffff"
                , 27, R.mipmap.test_bg_font, ScreenUtils.getFitScreenSizeDp2Px(getContext(), 6));
        // The answer adapter links question grids and bottom tiles and calls back into this view.
        // Clicks are enabled only after the level is fully set up.
        mAnswerQuestionAdapter.setAnswerQuestionLevel(getContext(), questionGridList, answerGridsList, this);
        mAnswerQuestionAdapter.setResumeLevelWhenWrong(false);
        mBooleanGameEnable = true;
        mAnswerQuestionAdapter.setCanGameClick(true);
    }

    /**
     * 仅用于答案查看
     *
     * @param data
     */
    public void setHistoryAnswerLevelData(TiMuBean data) {
        // Uses the same parsing as setLevelData but builds no bottom tiles and no answer adapter
        // level, so the board cannot be played.
        levelClear();
        if (data == null) {
            return;
        }
        String title_info = data.getTimu();
        if (TextUtils.isEmpty(title_info)) {
            return;
        }
        List<Integer> myfillList = data.getFills();
        List<String> allWorldList = new ArrayList<>();
        List<String> allPunctuationList = new ArrayList<>();//标点符号
        char[] charsArray = URLDecoder.decode(title_info).toCharArray();
        String s_word = "";
        for (int i = 0; i < charsArray.length; i++) {
            char c = charsArray[i];
            //匹配标点符号
            String s = "" + c;
            if (!Pattern.matches("\\p{P}", s)) {
                s_word = s_word + c;
            } else {
                allPunctuationList.add(s);
                allWorldList.add(s_word);
                s_word = "";
                continue;
            }
        }
        if (!TextUtils.isEmpty(s_word)) {
            allWorldList.add(s_word);
        }
        String answer = data.getAnswer();
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        answer = URLDecoder.decode(answer);
        mTextTiShi.setText(answer);
        if (!allWorldList.contains(answer)) {
            return;
        }
        s_word = "";
        ArrayList<Integer> curLevelFillArray = new ArrayList<>();
        char[] answerCharArray = answer.toCharArray();
        for (int j = 0; j < answerCharArray.length; j++) {
            char c = answerCharArray[j];
            if (myfillList == null || !myfillList.contains(j)) {
                s_word = s_word + c;
            } else {
                curLevelFillArray.add(j);
            }
        }
        int questionGridWidth = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 29);
        String[] allWorldArray = allWorldList.toArray(new String[allWorldList.size()]);
        String[] allPuncArray = allPunctuationList.toArray(new String[allPunctuationList.size()]);
        List<MjtkQuestionShowAdapter.QuestionGrid> questionGridList = mQuestionShowAdapter.showQuestion(getContext()
                , mLinearQuestionContainer, questionGridWidth, allWorldArray, allPuncArray, curLevelFillArray, answer);
        //给已经填好的答案显示出来
        List<MjtkQuestionShowAdapter.QuestionGrid> justRightQuestionGridList = new ArrayList<>();
        for (MjtkQuestionShowAdapter.QuestionGrid grid : questionGridList) {
            if (grid.getStatus() == 1) {
                justRightQuestionGridList.add(grid);
            }
        }
        String userAnswerStr = s_word;
        if (!data.isAnswerRight()) {//答案错误时显示用户的答案
            userAnswerStr = data.getUserAnswer();
        }
        mQuestionShowAdapter.setHistoryUserAnswerData(justRightQuestionGridList, userAnswerStr);
        mBooleanGameEnable = false;
        // A correct answer shows only the right icon. A wrong one shows the error icon and the
        // hint area, which holds the correct answer set above.
        if (data.isAnswerRight()) {
            mImageErrorIcon.setVisibility(View.GONE);
            mImageRightIcon.setVisibility(View.VISIBLE);
            mFrameTiShiArea.setVisibility(GONE);
        } else {
            mImageErrorIcon.setVisibility(View.VISIBLE);
            mImageRightIcon.setVisibility(View.GONE);
            mFrameTiShiArea.setVisibility(VISIBLE);
        }
    }

    /**
     * Resets icons, hint text, both containers and all three adapters and disables clicks. Both
     * level setters call it first, so a new level starts from empty containers.
     */
    private void levelClear() {
        mImageErrorIcon.setVisibility(View.GONE);
        mImageRightIcon.setVisibility(View.GONE);
        mTiMuCurrentLevel = null;
        mFrameTiShiArea.setVisibility(View.GONE);
        mTextTiShi.setText("");
        if (mLinearQuestionContainer != null) {
            mLinearQuestionContainer.removeAllViews();
        }
        if (mFrameBottoomGridContainer != null) {
            mFrameBottoomGridContainer.removeAllViews();
        }
        mBooleanGameEnable = false;
        if (mAnswerQuestionAdapter != null) {
            mAnswerQuestionAdapter.clearLevel();
            mAnswerQuestionAdapter.setCanGameClick(false);
        }
        if (mQuestionShowAdapter != null) {
            mQuestionShowAdapter.clearLevel();
        }
        if (mAnswerShowAdapter != null) {
            mAnswerShowAdapter.clearLevel();
        }
    }

    @Override
    public void onGridClick() {

    }

    @Override
    public void onGameFailed(String correctAnswer, String userAnswer) {
        // Removes the bottom tiles and stores the user's answer on the level before notifying the
        // listener, so the listener receives it. mTiMuCurrentLevel must have been set by
        // setLevelData.
        mFrameBottoomGridContainer.removeAllViews();
        mImageErrorIcon.setVisibility(View.VISIBLE);
        mImageRightIcon.setVisibility(View.GONE);
        mTiMuCurrentLevel.setUserAnswer(userAnswer);
        if (iOnPassLevel != null) {
            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
        }
    }

    @Override
    public void onGameSuccess() {
        // Same teardown as on failure, but it shows the right icon and calls onPassLevel.
        mFrameBottoomGridContainer.removeAllViews();
        mImageErrorIcon.setVisibility(View.GONE);
        mImageRightIcon.setVisibility(View.VISIBLE);
        if (iOnPassLevel != null) {
            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
        }
    }

}
