/*
 * Runs one fill-in-the-blank puzzle level. setLevelData decodes the sentence and splits it at
 * punctuation into segments. It requires the decoded answer to equal one whole segment, then sends
 * the segments, punctuation and marked answer positions to a question adapter that builds the
 * sentence rows. The other answer characters, plus any from getGrx, are shuffled into a
 * five-per-row button grid. A third adapter links the two grids and reports back through the
 * IOplayGameStatus callbacks, which forward to the IOnPassLevel listener. A hint area showing the
 * answer is unlocked by spending a per-scene TiLiUtil count or by watching a rewarded ad.
 */
package com.lz.localgamewywlx.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.interfac.IOplayGameStatus;
import com.lz.localgamewywlx.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MjtkViewFillText extends FrameLayout implements IOplayGameStatus {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private LinearLayout mLinearQuestionContainer;
    private FrameLayout mFrameBottoomGridContainer;

    private FrameLayout mFrameTiShiArea;
    private TextView mTextTiShi;
    private ImageView mImageTiShiClose;
    private LinearLayout mLinearTiShiBtn;
    private ImageView mImageTiShiAdIcon;

    private TiMuBean mTiMuCurrentLevel;

    private int mIntScreenWidth;

    /**
     * Buttons per row of the bottom grid, set to 5 in init; spacing and button size below are 8dp
     * and 42dp, scaled through ScreenUtils.
     */
    private int mIntBottomGridLineNum;
    private int mIntBottomGridJianju;
    private int mIntBottomGridSize;

    private MjtkQuestionShowAdapter mQuestionShowAdapter;
    private MjtkAnswerShowAdapter mAnswerShowAdapter;
    private AnswerMjtkQuestionAdapter mAnswerQuestionAdapter;

    /**
     * False from levelClear until setLevelData has built the whole level; both hint click handlers
     * return early while it is false, so hints do nothing on an empty or half-built level.
     */
    private boolean mBooleanGameEnable;

    private IOnPassLevel iOnPassLevel;

    /**
     * Scene key passed to every TiLiUtil call and used in the uploaded ad action name
     * "tishi_"+scene, so it should be set before the hint button is tapped.
     */
    private String mStringTsScene;

    public void setmStringTsScene(String mStringTsScene) {
        this.mStringTsScene = mStringTsScene;
    }

    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

    public MjtkViewFillText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MjtkViewFillText(Context context) {
        this(context, null);
    }

    public MjtkViewFillText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(){
        mBooleanGameEnable = false;
        View view = View.inflate(getContext(), R.layout.view_mjtk_filltext,null);
        mLinearQuestionContainer = view.findViewById(R.id.ll_juzi_container);
        mFrameTiShiArea = view.findViewById(R.id.fl_tishi_area);
        mTextTiShi = view.findViewById(R.id.tv_tishi_text);
        mImageTiShiClose = view.findViewById(R.id.iv_tishi_close);
        // Closing the hint brings the hint button back and refreshes its ad icon, because opening
        // the hint may have used up the last count.
        mImageTiShiClose.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if(!mBooleanGameEnable){
                    return;
                }
                mFrameTiShiArea.setVisibility(View.GONE);
                mLinearTiShiBtn.setVisibility(View.VISIBLE);
                setTiShiStatus();
            }
        });
        mFrameTiShiArea.setVisibility(View.GONE);
        // The close listener above reads this field only when clicked, by which time init has
        // assigned it.
        mLinearTiShiBtn = view.findViewById(R.id.ll_tishi_btn);
        mImageTiShiAdIcon = view.findViewById(R.id.iv_tishi_ad_icon);
        mLinearTiShiBtn.setOnClickListener(new CustClickListener() {
            // Per-listener guard so repeated taps while a rewarded ad is pending start no second
            // ad; both the success and failure callbacks reset it.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View view) {
                if(!mBooleanGameEnable){
                    return;
                }
                // With a count left, one is spent and the hint opens at once; otherwise a rewarded
                // ad must be watched first.
                if(TiLiUtil.hasTili(getContext(),mStringTsScene)){
                    TiLiUtil.cutTili(getContext(),mStringTsScene);
                    mFrameTiShiArea.setVisibility(View.VISIBLE);
                    mLinearTiShiBtn.setVisibility(View.GONE);
                } else {
                    if(isShowAd){
                        return;
                    }
                    isShowAd = true;
                    AdPlayUtil.getInstance(getContext())
                            .playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {
                                @Override
                                public void playSuccess(AdSuccessBean adSuccessBean) {
                                    // After the ad, the scene count is reset with clearTili and
                                    // one is then spent with cutTili before the hint is shown.
                                    TiLiUtil.clearTili(getContext(),mStringTsScene);
                                    TiLiUtil.cutTili(getContext(),mStringTsScene);
                                    mFrameTiShiArea.setVisibility(View.VISIBLE);
                                    mLinearTiShiBtn.setVisibility(View.GONE);
                                    isShowAd = false;
                                    if(adSuccessBean != null){
                                        String adCodeId = adSuccessBean.getCodeid();
                                        String adType = adSuccessBean.getType();
                                        int adShowNum = adSuccessBean.getClickCnt();
                                        GameActionUpLoadUtil.submitAdAction(getContext(),
                                                "tishi_"+mStringTsScene,
                                                adType,adCodeId,
                                                adShowNum);
                                    }
                                }

                                @Override
                                public void playFailed(AdErrorBean errorBean) {
                                    isShowAd = false;
                                    // Only errors whose code is not -1 show the toast "广告加载失败" (ad
                                    // failed to load); code -1 and a null bean stay silent.
                                    if(errorBean != null && errorBean.getErrorCode() != -1){
                                        ToastUtils.showShortToast("广告加载失败");
                                    }
                                }

                                @Override
                                public void playShow(AdShowBean adShowBean) {

                                }
                            });

                }
            }
        });

        mFrameBottoomGridContainer = view.findViewById(R.id.fl_bottom_grid_container);

        mIntScreenWidth = ScreenUtils.getScreenWidth(getContext());

        mIntBottomGridLineNum = 5;

        mIntBottomGridJianju = ScreenUtils.getFitScreenSizeDp2Px(getContext(),8);
        mIntBottomGridSize = ScreenUtils.getFitScreenSizeDp2Px(getContext(),42);

        ScrollView scrollView = view.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        mQuestionShowAdapter = new MjtkQuestionShowAdapter();
        mAnswerShowAdapter = new MjtkAnswerShowAdapter();
        mAnswerQuestionAdapter = new AnswerMjtkQuestionAdapter();
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    /**
     * Always clears the previous level first. A null bean, an empty sentence, an empty answer, or
     * an answer that matches no segment returns early and leaves the view empty and disabled; the
     * answer text is already set in the hint before that last check.
     */
    public void setLevelData(TiMuBean tiMuBean){
        levelClear();

        if(tiMuBean == null){
            return;
        }
        mTiMuCurrentLevel = tiMuBean;

        String juzi = mTiMuCurrentLevel.getJuzi();
        if(TextUtils.isEmpty(juzi)){
            return;
        }

        // May be null; the loop below then treats no position as marked.
        List<Integer> fillIndexList = mTiMuCurrentLevel.getFills();

        List<String> segmentList = new ArrayList<>();
        List<String> punctuationList = new ArrayList<>();

        juzi = URLDecoder.decode(juzi);
        char[] quesionChars = juzi.toCharArray();

        String tempString = "";
        // Splits on Unicode punctuation: "春眠不觉晓，处处闻啼鸟。" gives segments ["春眠不觉晓","处处闻啼鸟"] and
        // punctuation ["，","。"]. Back-to-back or leading punctuation adds an empty segment, e.g.
        // "a,,b" gives ["a","","b"].
        for (int i = 0; i < quesionChars.length; i++) {
            char quesionChar = quesionChars[i];
            if(Pattern.matches("\\p{P}", quesionChar+"")){
                punctuationList.add(quesionChar+"");
                segmentList.add(tempString);
                tempString = "";
            } else {
                tempString = tempString + quesionChar;
            }
        }
        // Text after the last punctuation mark forms a final segment, so segments can outnumber
        // punctuation marks by one.
        if(!TextUtils.isEmpty(tempString)){
            segmentList.add(tempString);
        }

        String answer = mTiMuCurrentLevel.getAnswer();
        if(TextUtils.isEmpty(answer)){
            return;
        }
        answer = URLDecoder.decode(answer);

        mTextTiShi.setText(answer);

        // The answer must equal a whole segment, e.g. "处处闻啼鸟"; a partial match such as "处处" builds
        // nothing.
        if(!segmentList.contains(answer)){//提醒内容一致性校验
            return;
        }

        //给处理下，抽离一下挖空的字
        ArrayList<Integer> fillTextIndx = new ArrayList<>();
        // Example: answer "处处闻啼鸟" with fills [1,3] gives fillTextIndx [1,3] and button characters
        // "处闻鸟" from indexes 0, 2 and 4.
        String btnDatas = "";
        char[] answerChars = answer.toCharArray();
        for (int i = 0; i < answerChars.length; i++) {
            char answerChar = answerChars[i];
            if(fillIndexList != null && fillIndexList.contains(i)){
                fillTextIndx.add(i);
            } else {
                btnDatas = btnDatas + answerChar;
            }
        }

        String quesionString[] = new String[segmentList.size()];
        quesionString = segmentList.toArray(quesionString);
        String punctuationString[] = new String[punctuationList.size()];
        punctuationString = punctuationList.toArray(punctuationString);
        List<MjtkQuestionShowAdapter.QuestionGrid> questionGridList =
                mQuestionShowAdapter.showQuestion(getContext(),
                        mLinearQuestionContainer,
                        ScreenUtils.getFitScreenSizeDp2Px(getContext(),29),
                        quesionString,
                        punctuationString,
                        fillTextIndx,
                        answer);

        // Characters from getGrx are appended one by one to the button characters, so the grid
        // holds more buttons than the answer needs.
        String btnString = mTiMuCurrentLevel.getGrx();
        if(!TextUtils.isEmpty(btnString)){
            btnString = URLDecoder.decode(btnString);
            for (char grxChar : btnString.toCharArray()) {
                btnDatas = btnDatas + grxChar;
            }
        }

        char[] btnChars = btnDatas.toCharArray();
        List<String> btnStringList = new ArrayList<>();
        if(btnChars != null){
            for (int i = 0; i < btnChars.length; i++) {
                btnStringList.add(btnChars[i]+"");
            }
        }

        // Shuffled so the button order does not give away the answer order.
        Collections.shuffle(btnStringList);

        List<MjtkAnswerShowAdapter.AnswerGrids>  answerGridsList = mAnswerShowAdapter.showAnsers(getContext(),
                mFrameBottoomGridContainer,
                btnStringList,
                mIntScreenWidth,
                mIntBottomGridLineNum,
                mIntBottomGridSize,
                mIntBottomGridJianju);

        // Passes this view as the status callback, so the adapter's success and failure results
        // reach onGameSuccess and onGameFailed.
        mAnswerQuestionAdapter.setAnswerQuestionLevel(getContext(),questionGridList,answerGridsList,this);

        // The ad icon is refreshed before the game is enabled, and grid clicks are allowed only as
        // the last step.
        setTiShiStatus();
        mBooleanGameEnable = true;

        mAnswerQuestionAdapter.setCanGameClick(true);
    }

    /**
     * Puts every piece back to a no-level state: hint button shown, hint area hidden and empty,
     * both containers emptied, the game disabled, and each adapter's level data cleared.
     */
    private void levelClear(){
        mTiMuCurrentLevel = null;
        mLinearTiShiBtn.setVisibility(View.VISIBLE);
        mFrameTiShiArea.setVisibility(View.GONE);
        mTextTiShi.setText("");
        if(mLinearQuestionContainer != null){
            mLinearQuestionContainer.removeAllViews();
        }
        if(mFrameBottoomGridContainer != null){
            mFrameBottoomGridContainer.removeAllViews();
        }

        mBooleanGameEnable = false;
        if(mAnswerQuestionAdapter != null){
            mAnswerQuestionAdapter.clearLevel();
            mAnswerQuestionAdapter.setCanGameClick(false);
        }
        if(mQuestionShowAdapter != null){
            mQuestionShowAdapter.clearLevel();
        }

        if(mAnswerShowAdapter != null){
            mAnswerShowAdapter.clearLevel();
        }
    }

    @Override
    public void onGridClick() {

    }

    @Override
    public void onGameFailed(String failedType, String answerString) {
        if(iOnPassLevel != null){
            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
        }
    }

    @Override
    public void onGameSuccess() {
        if(iOnPassLevel != null){
            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
        }
    }

    /**
     * Shows the ad icon only when the scene count is used up, meaning the next hint tap plays a
     * rewarded ad. Returns quietly before init has found the icon.
     */
    public void setTiShiStatus(){
        if(mImageTiShiAdIcon == null){
            return;
        }
        if(TiLiUtil.hasTili(getContext(),mStringTsScene)){
            mImageTiShiAdIcon.setVisibility(View.GONE);
        } else {
            mImageTiShiAdIcon.setVisibility(View.VISIBLE);
        }
    }
}
