/*
 * Shows a multiple-choice question with up to four options and takes one answer per question.
 * setLevelData URL-decodes the question, answer and options from a TiMuBean, highlights the bean's
 * word inside the question, and only then enables answering. A tap on an option stores that letter
 * in the bean, shows a right or wrong icon on the tapped option, plays a sound and reports pass or
 * fail to IOnPassLevel. setHistoryAnswerLevelData instead replays a stored result read-only,
 * marking the correct option and, when the stored answer was wrong, the user's pick.
 * mBooleanGameEnable and mStringAnswer are the shared state that decides whether a tap counts, so
 * setLevelData must run before taps do anything.
 */
package com.lz.localgamewywlx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.LitteGameUtils.SoundPoolUtil;

import java.net.URLDecoder;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class CYXztView extends FrameLayout{

    /**
     * Receives the pass/fail result of a tap; if it stays null, taps still show icons and play
     * sounds but report nothing.
     */
    private IOnPassLevel iOnPassLevel;
    private TextView mTextTimu;
    private FrameLayout mFrameOptionA;
    private ImageView mImageOptionA;
    private TextView mTextOptionA;
    private FrameLayout mFrameOptionB;
    private ImageView mImageOptionB;
    private TextView mTextOptionB;
    private FrameLayout mFrameOptionC;
    private ImageView mImageOptionC;
    private TextView mTextOptionC;
    private FrameLayout mFrameOptionD;
    private ImageView mImageOptionD;
    private TextView mTextOptionD;
    /**
     * True only from the end of a successful setLevelData until the first counted tap, so each
     * question accepts exactly one answer.
     */
    private boolean mBooleanGameEnable;
    /**
     * Bean for the question being answered; the tap handlers write the user's letter into it, and
     * it is null after a reset or invalid data.
     */
    private TiMuBean mTiMuCurrentLevel;
    /**
     * Decoded correct letter, compared exactly with "A", "B", "C" or "D"; an empty value marks "no
     * playable question" and is what keeps taps from reaching a null mTiMuCurrentLevel.
     */
    private String mStringAnswer;
    private Handler mHandler=new Handler(Looper.getMainLooper());

    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

    public CYXztView(Context context) {
        this(context,null);
    }

    public CYXztView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CYXztView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
    }

    private void init(){
        mBooleanGameEnable=false;
        // Inflated without a parent and attached at the end of init with MATCH_PARENT in both
        // directions.
        View mViewRoot=View.inflate(getContext(), R.layout.view_cy_xzt,null);
        mTextTimu=mViewRoot.findViewById(R.id.tv_timu);
        mFrameOptionA=mViewRoot.findViewById(R.id.fl_optiona);
        mImageOptionA=mViewRoot.findViewById(R.id.iv_optiona);
        mTextOptionA=mViewRoot.findViewById(R.id.tv_optiona);
        mFrameOptionB=mViewRoot.findViewById(R.id.fl_optionb);
        mImageOptionB=mViewRoot.findViewById(R.id.iv_optionb);
        mTextOptionB=mViewRoot.findViewById(R.id.tv_optionb);
        mFrameOptionC=mViewRoot.findViewById(R.id.fl_optionc);
        mImageOptionC=mViewRoot.findViewById(R.id.iv_optionc);
        mTextOptionC=mViewRoot.findViewById(R.id.tv_optionc);
        mFrameOptionD=mViewRoot.findViewById(R.id.fl_optiond);
        mImageOptionD=mViewRoot.findViewById(R.id.iv_optiond);
        mTextOptionD=mViewRoot.findViewById(R.id.tv_optiond);
        mFrameOptionA.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                // Both checks are needed because setLevelData clears the answer but never resets
                // the flag; the flag is cleared before the sound and callback, so a second tap
                // made during them is ignored. Example: answer "B", tap on A gives the wrong icon
                // on A, the error sound and onFailedLevel, and B is not revealed.
                if(!TextUtils.isEmpty(mStringAnswer)&&mBooleanGameEnable) {
                    mBooleanGameEnable=false;
                    mTiMuCurrentLevel.setUserAnswer("A");
                    mImageOptionA.setVisibility(View.VISIBLE);
                    if ("A".equals(mStringAnswer)){
                        SoundPoolUtil.getInstance().playFillOk(getContext());
                        mImageOptionA.setImageResource(R.mipmap.play_tk_right);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                        }
                    }else {
                        SoundPoolUtil.getInstance().playFillError(getContext());
                        mImageOptionA.setImageResource(R.mipmap.play_tk_wrong);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                        }
                    }
                }
            }
        });
        // Same flow as option A, with letter "B" and the B views.
        mFrameOptionB.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if(!TextUtils.isEmpty(mStringAnswer)&&mBooleanGameEnable) {
                    mBooleanGameEnable=false;
                    mTiMuCurrentLevel.setUserAnswer("B");
                    mImageOptionB.setVisibility(View.VISIBLE);
                    if ("B".equals(mStringAnswer)){
                        SoundPoolUtil.getInstance().playFillOk(getContext());
                        mImageOptionB.setImageResource(R.mipmap.play_tk_right);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                        }
                    }else {
                        SoundPoolUtil.getInstance().playFillError(getContext());
                        mImageOptionB.setImageResource(R.mipmap.play_tk_wrong);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                        }
                    }
                }
            }
        });
        // Same flow as option A, with letter "C" and the C views.
        mFrameOptionC.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if(!TextUtils.isEmpty(mStringAnswer)&&mBooleanGameEnable) {
                    mBooleanGameEnable=false;
                    mTiMuCurrentLevel.setUserAnswer("C");
                    mImageOptionC.setVisibility(View.VISIBLE);
                    if ("C".equals(mStringAnswer)){
                        SoundPoolUtil.getInstance().playFillOk(getContext());
                        mImageOptionC.setImageResource(R.mipmap.play_tk_right);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                        }
                    }else {
                        SoundPoolUtil.getInstance().playFillError(getContext());
                        mImageOptionC.setImageResource(R.mipmap.play_tk_wrong);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                        }
                    }
                }
            }
        });
        // Same flow as option A, with letter "D" and the D views.
        mFrameOptionD.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if(!TextUtils.isEmpty(mStringAnswer)&&mBooleanGameEnable) {
                    mBooleanGameEnable=false;
                    mTiMuCurrentLevel.setUserAnswer("D");
                    mImageOptionD.setVisibility(View.VISIBLE);
                    if ("D".equals(mStringAnswer)){
                        SoundPoolUtil.getInstance().playFillOk(getContext());
                        mImageOptionD.setImageResource(R.mipmap.play_tk_right);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                        }
                    }else {
                        SoundPoolUtil.getInstance().playFillError(getContext());
                        mImageOptionD.setImageResource(R.mipmap.play_tk_wrong);
                        if (iOnPassLevel!=null){
                            iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                        }
                    }
                }
            }
        });

        ScrollView scrollView=mViewRoot.findViewById(R.id.scrollview);
        //设置View的OverScroll属性
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        // The inflated layout fills this frame; everything shown lives inside it.
        addView(mViewRoot,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads a new question and makes it answerable, or leaves it unanswerable when the bean is
     * null or lacks a question or answer.
     */
    public void setLevelData(TiMuBean levelData) {
        // Reset runs before validation, so an invalid bean still clears the question text, hides
        // every result icon and empties the answer that gates taps.
        mTiMuCurrentLevel=null;
        mStringAnswer="";
        mTextTimu.setText("");
        mImageOptionA.setVisibility(View.GONE);
        mImageOptionA.setImageDrawable(null);
        mImageOptionB.setVisibility(View.GONE);
        mImageOptionB.setImageDrawable(null);
        mImageOptionC.setVisibility(View.GONE);
        mImageOptionC.setImageDrawable(null);
        mImageOptionD.setVisibility(View.GONE);
        mImageOptionD.setImageDrawable(null);

        // On this and the next early return, the option frames and their texts keep whatever the
        // previous question set.
        if(levelData==null)return;

        String timuUrlencode=levelData.getTimu();
        String answer=levelData.getAnswer();

        if (TextUtils.isEmpty(timuUrlencode)||TextUtils.isEmpty(answer))return;


        mTiMuCurrentLevel=levelData;
        // The one-argument decode uses the platform default charset and also turns '+' into a
        // space.
        mStringAnswer= URLDecoder.decode(answer);
        String timuDecode=URLDecoder.decode(timuUrlencode);

        String word=levelData.getWord();
        if (!TextUtils.isEmpty(word)){
            word=URLDecoder.decode(word);
            // Every occurrence is wrapped before parsing, e.g. question "a xx b" with word "xx"
            // becomes "a <font color=#5574d8>xx</font> b", drawn in that color by Html.fromHtml.
            timuDecode=timuDecode.replace(word,"<font color=#5574d8>"+word + "</font>");
        }
        mTextTimu.setText(Html.fromHtml(timuDecode));

        // An empty option hides its frame, so it cannot be tapped; the same rule repeats for B, C
        // and D.
        String optiona=levelData.getOptiona();
        if (!TextUtils.isEmpty(optiona)){
            mFrameOptionA.setVisibility(View.VISIBLE);
            mTextOptionA.setText(URLDecoder.decode(optiona));
        }else{
            mFrameOptionA.setVisibility(View.GONE);
            mTextOptionA.setText("");
        }

        String optionb=levelData.getOptionb();
        if (!TextUtils.isEmpty(optionb)){
            mFrameOptionB.setVisibility(View.VISIBLE);
            mTextOptionB.setText(URLDecoder.decode(optionb));
        }else{
            mFrameOptionB.setVisibility(View.GONE);
            mTextOptionB.setText("");
        }

        String optionc=levelData.getOptionc();
        if (!TextUtils.isEmpty(optionc)){
            mFrameOptionC.setVisibility(View.VISIBLE);
            mTextOptionC.setText(URLDecoder.decode(optionc));
        }else{
            mFrameOptionC.setVisibility(View.GONE);
            mTextOptionC.setText("");
        }

        String optiond=levelData.getOptiond();
        if (!TextUtils.isEmpty(optiond)){
            mFrameOptionD.setVisibility(View.VISIBLE);
            mTextOptionD.setText(URLDecoder.decode(optiond));
        }else{
            mFrameOptionD.setVisibility(View.GONE);
            mTextOptionD.setText("");
        }

        // Enabled last, once every view reflects the new question.
        mBooleanGameEnable=true;

    }

    //历史答题记录
    public void setHistoryAnswerLevelData(TiMuBean historyData) {
        // Shows a past result without making it answerable: it leaves mTiMuCurrentLevel and
        // mStringAnswer unchanged and clears the flag, so taps are ignored.
        if (historyData==null)return;
        String timuUrlencode=historyData.getTimu();
        String answer=historyData.getAnswer();
        if (TextUtils.isEmpty(timuUrlencode)||TextUtils.isEmpty(answer))return;
        mBooleanGameEnable=false;
        String answerDecode=URLDecoder.decode(answer);
        String timuDecode=URLDecoder.decode(timuUrlencode);
        // Plain text here, so there is no word highlight and no HTML parsing, unlike setLevelData.
        mTextTimu.setText(timuDecode);
        String optiona=historyData.getOptiona();
        if (!TextUtils.isEmpty(optiona)){
            mFrameOptionA.setVisibility(View.VISIBLE);
            mTextOptionA.setText(URLDecoder.decode(optiona));
        }else{
            mFrameOptionA.setVisibility(View.GONE);
            mTextOptionA.setText("");
        }

        String optionb=historyData.getOptionb();
        if (!TextUtils.isEmpty(optionb)){
            mFrameOptionB.setVisibility(View.VISIBLE);
            mTextOptionB.setText(URLDecoder.decode(optionb));
        }else{
            mFrameOptionB.setVisibility(View.GONE);
            mTextOptionB.setText("");
        }

        String optionc=historyData.getOptionc();
        if (!TextUtils.isEmpty(optionc)){
            mFrameOptionC.setVisibility(View.VISIBLE);
            mTextOptionC.setText(URLDecoder.decode(optionc));
        }else{
            mFrameOptionC.setVisibility(View.GONE);
            mTextOptionC.setText("");
        }

        String optiond=historyData.getOptiond();
        if (!TextUtils.isEmpty(optiond)){
            mFrameOptionD.setVisibility(View.VISIBLE);
            mTextOptionD.setText(URLDecoder.decode(optiond));
        }else{
            mFrameOptionD.setVisibility(View.GONE);
            mTextOptionD.setText("");
        }

        // All icons are hidden first, so only the marks set below remain visible.
        mImageOptionA.setVisibility(View.GONE);
        mImageOptionB.setVisibility(View.GONE);
        mImageOptionC.setVisibility(View.GONE);
        mImageOptionD.setVisibility(View.GONE);
        // A decoded answer other than the four letters marks no option as right.
        if ("A".equals(answerDecode)){
            mImageOptionA.setVisibility(View.VISIBLE);
            mImageOptionA.setImageResource(R.mipmap.play_tk_right);
        }else if ("B".equals(answerDecode)){
            mImageOptionB.setVisibility(View.VISIBLE);
            mImageOptionB.setImageResource(R.mipmap.play_tk_right);
        }else if ("C".equals(answerDecode)){
            mImageOptionC.setVisibility(View.VISIBLE);
            mImageOptionC.setImageResource(R.mipmap.play_tk_right);
        }else if ("D".equals(answerDecode)){
            mImageOptionD.setVisibility(View.VISIBLE);
            mImageOptionD.setImageResource(R.mipmap.play_tk_right);
        }
        // Example: answer "C", user answer "A" and not right gives C the right icon and A the
        // wrong icon; when the result was right, only the correct option is marked.
        if (!(historyData.isAnswerRight())){
            answer=historyData.getUserAnswer();
            if ("A".equals(answer)){
                mImageOptionA.setVisibility(View.VISIBLE);
                mImageOptionA.setImageResource(R.mipmap.play_tk_wrong);
            }else if ("B".equals(answer)){
                mImageOptionB.setVisibility(View.VISIBLE);
                mImageOptionB.setImageResource(R.mipmap.play_tk_wrong);
            }else if ("C".equals(answer)){
                mImageOptionC.setVisibility(View.VISIBLE);
                mImageOptionC.setImageResource(R.mipmap.play_tk_wrong);
            }else if ("D".equals(answer)){
                mImageOptionD.setVisibility(View.VISIBLE);
                mImageOptionD.setImageResource(R.mipmap.play_tk_wrong);
            }
        }
    }
}
