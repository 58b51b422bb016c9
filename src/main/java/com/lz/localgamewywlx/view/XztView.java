/*
 * A FrameLayout that shows one multiple-choice question with up to four options, A to D, checks a
 * tapped option against the decoded answer letter, and reports the result through IOnPassLevel.
 * setLevelData loads a question and is what unlocks input. mBooleanGameEnable gates every option
 * tap and both hint controls. It is cleared on each option tap and set again only by the
 * one-second timer after a wrong answer or by the next setLevelData. The hint reveals the answer
 * text. Opening it spends tili for the scene given to setmStringTsScene, or plays a reward ad when
 * TiLiUtil reports none left; setTiShiStatus shows the ad icon in that case.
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
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamewywlx.utils.LitteGameUtils.SoundPoolUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.net.URLDecoder;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class XztView extends FrameLayout {
    /**
     * Bound to the main looper so the delayed unlock after a wrong answer runs on the UI thread;
     * setLevelData removes every pending callback here, so a timer from an earlier question cannot
     * unlock a new or empty one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Scene key passed to every TiLiUtil call and used in the ad action name; it stays null until
     * the setter runs, so set it before loading a level or tapping the hint.
     */
    private String mStringTsScene;

    public void setmStringTsScene(String mStringTsScene) {
        this.mStringTsScene = mStringTsScene;
    }

    /**
     * Decoded answer letter, compared with "A" to "D" by equals, so case matters. It is empty
     * whenever no valid question is loaded, and option taps then return at once.
     */
    private String mStringAnswer;
    /**
     * Bean of the loaded question, handed to onPassLevel and onFailedLevel; null when setLevelData
     * got no valid question.
     */
    private TiMuBean mTiMuCurrentLevel;
    private IOnPassLevel iOnPassLevel;

    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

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
    private FrameLayout mFrameTiShiArea;
    private TextView mTextTiShi;
    private ImageView mImageTiShiClose;
    private LinearLayout mLinearTiShiBtn;
    private ImageView mImageTiShiAdIcon;
    /**
     * Input gate shared by the option and hint listeners; false from construction until
     * setLevelData accepts a question.
     */
    private boolean mBooleanGameEnable;

    public XztView(Context context) {
        this(context, null);
    }

    public XztView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XztView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates view_xtz, wires all listeners and only then adds the inflated tree as a full-size
     * child. The close listener reads mLinearTiShiBtn, which is found a few steps later; that
     * works because the field is read only when a click happens.
     */
    private void init() {
        mBooleanGameEnable = false;
        View view = View.inflate(getContext(), R.layout.view_xtz, null);
        mTextTimu = view.findViewById(R.id.tv_timu);
        mFrameOptionA = view.findViewById(R.id.fl_optiona);
        mImageOptionA = view.findViewById(R.id.iv_optiona);
        mTextOptionA = view.findViewById(R.id.tv_optiona);
        mFrameOptionB = view.findViewById(R.id.fl_optionb);
        mImageOptionB = view.findViewById(R.id.iv_optionb);
        mTextOptionB = view.findViewById(R.id.tv_optionb);
        mFrameOptionC = view.findViewById(R.id.fl_optionc);
        mImageOptionC = view.findViewById(R.id.iv_optionc);
        mTextOptionC = view.findViewById(R.id.tv_optionc);
        mFrameOptionD = view.findViewById(R.id.fl_optiond);
        mImageOptionD = view.findViewById(R.id.iv_optiond);
        mTextOptionD = view.findViewById(R.id.tv_optiond);
        // The four option listeners differ only in their letter and views. Each one checks for a
        // loaded answer, then the gate, then locks before judging the tap.
        mFrameOptionA.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if (TextUtils.isEmpty(mStringAnswer)) {
                    return;
                }
                if (!mBooleanGameEnable) {
                    return;
                }
                // Locking first makes a second tap on any option do nothing while feedback plays.
                // A right answer never unlocks here, so the view stays locked until the next
                // setLevelData.
                mBooleanGameEnable = false;
                mImageOptionA.setVisibility(VISIBLE);
                // Example: with answer "C", tapping A plays the error sound, shows the wrong mark,
                // calls onFailedLevel, then unlocks after one second so the player can try again.
                if ("A".equals(mStringAnswer)) {
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    mImageOptionA.setImageResource(R.mipmap.play_tk_right);
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                    }
                } else {
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                    }
                    mImageOptionA.setImageResource(R.mipmap.play_tk_wrong);
                    // After 1000 ms the wrong mark is hidden and cleared and input reopens;
                    // setLevelData cancels this if a new level comes first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mImageOptionA != null) {
                                mImageOptionA.setVisibility(GONE);
                                mImageOptionA.setImageDrawable(null);
                            }
                            mBooleanGameEnable = true;
                        }
                    }, 1000);
                }
            }
        });
        // Same flow as option A, matching against "B".
        mFrameOptionB.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if (TextUtils.isEmpty(mStringAnswer)) {
                    return;
                }
                if (!mBooleanGameEnable) {
                    return;
                }
                mBooleanGameEnable = false;
                mImageOptionB.setVisibility(VISIBLE);
                if ("B".equals(mStringAnswer)) {
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    mImageOptionB.setImageResource(R.mipmap.play_tk_right);
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                    }
                } else {
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                    }
                    mImageOptionB.setImageResource(R.mipmap.play_tk_wrong);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mImageOptionB != null) {
                                mImageOptionB.setVisibility(GONE);
                                mImageOptionB.setImageDrawable(null);
                            }
                            mBooleanGameEnable = true;
                        }
                    }, 1000);
                }
            }
        });
        // Same flow as option A, matching against "C".
        mFrameOptionC.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if (TextUtils.isEmpty(mStringAnswer)) {
                    return;
                }
                if (!mBooleanGameEnable) {
                    return;
                }
                mBooleanGameEnable = false;
                mImageOptionC.setVisibility(VISIBLE);
                if ("C".equals(mStringAnswer)) {
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    mImageOptionC.setImageResource(R.mipmap.play_tk_right);
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                    }
                } else {
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                    }
                    mImageOptionC.setImageResource(R.mipmap.play_tk_wrong);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mImageOptionC != null) {
                                mImageOptionC.setVisibility(GONE);
                                mImageOptionC.setImageDrawable(null);
                            }
                            mBooleanGameEnable = true;
                        }
                    }, 1000);
                }
            }
        });
        // Same flow as option A, matching against "D".
        mFrameOptionD.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if (TextUtils.isEmpty(mStringAnswer)) {
                    return;
                }
                if (!mBooleanGameEnable) {
                    return;
                }
                mBooleanGameEnable = false;
                mImageOptionD.setVisibility(VISIBLE);
                if ("D".equals(mStringAnswer)) {
                    SoundPoolUtil.getInstance().playFillOk(getContext());
                    mImageOptionD.setImageResource(R.mipmap.play_tk_right);
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                    }
                } else {
                    SoundPoolUtil.getInstance().playFillError(getContext());
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                    }
                    mImageOptionD.setImageResource(R.mipmap.play_tk_wrong);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mImageOptionD != null) {
                                mImageOptionD.setVisibility(GONE);
                                mImageOptionD.setImageDrawable(null);
                            }
                            mBooleanGameEnable = true;
                        }
                    }, 1000);
                }
            }
        });

        mFrameTiShiArea = view.findViewById(R.id.fl_tishi_area);
        mTextTiShi = view.findViewById(R.id.tv_tishi_text);
        mImageTiShiClose = view.findViewById(R.id.iv_tishi_close);
        // Close folds the revealed hint back into the button and refreshes the ad icon, since a
        // tili spend may have used up the last unit; it is ignored while input is locked.
        mImageTiShiClose.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if (!mBooleanGameEnable) {
                    return;
                }
                mFrameTiShiArea.setVisibility(GONE);
                mLinearTiShiBtn.setVisibility(VISIBLE);
                setTiShiStatus();
            }
        });
        // The hint area starts hidden, so only the hint button shows until a spend or a reward ad
        // reveals it.
        mFrameTiShiArea.setVisibility(GONE);
        mLinearTiShiBtn = view.findViewById(R.id.ll_tishi_btn);
        mImageTiShiAdIcon = view.findViewById(R.id.iv_tishi_ad_icon);
        // Hint button: with tili it spends it at once, otherwise it plays a reward ad and reveals
        // the hint only from the success callback.
        mLinearTiShiBtn.setOnClickListener(new CustClickListener() {
            // Per-listener flag stopping a second ad from starting while one is in flight; both
            // playSuccess and playFailed clear it.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View view) {
                if (!mBooleanGameEnable) {
                    return;
                }
                //判断体力是否足够，如果足够直接展示答案，否则展示广告
                if (TiLiUtil.hasTili(getContext(), mStringTsScene)) {
                    //体力够，抵消体力，展示答案
                    TiLiUtil.cutTili(getContext(), mStringTsScene);
                    // Reveals the answer and hides the button; the ad icon is not refreshed here
                    // but on close or on the next level.
                    mFrameTiShiArea.setVisibility(VISIBLE);
                    mLinearTiShiBtn.setVisibility(GONE);
                } else {
                    if (isShowAd) {
                        return;
                    }
                    isShowAd = true;
                    // The cast requires this view to be built with an Activity context; any other
                    // Context throws ClassCastException on the first tap that needs an ad.
                    AdPlayUtil.getInstance(getContext()).playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {

                        @Override
                        public void playSuccess(AdSuccessBean data) {
                            // Calls clearTili and then cutTili for the scene, in that order,
                            // before revealing the hint the same way as the direct path.
                            TiLiUtil.clearTili(getContext(), mStringTsScene);
                            TiLiUtil.cutTili(getContext(), mStringTsScene);
                            mFrameTiShiArea.setVisibility(VISIBLE);
                            mLinearTiShiBtn.setVisibility(GONE);
                            isShowAd = false;
                            if (data != null) {
                                String codeid = data.getCodeid();
                                String type = data.getType();
                                int clickCnt = data.getClickCnt();
                                // The action name is "tishi_" plus the scene, so a scene key
                                // "level" is reported as "tishi_level", along with the ad type,
                                // code id and click count from the bean.
                                GameActionUpLoadUtil.submitAdAction(getContext(), "tishi_" + mStringTsScene, type, codeid, clickCnt);
                            }
                        }

                        @Override
                        public void playFailed(AdErrorBean data) {
                            isShowAd = false;
                            if (data != null) {
                                // Error code -1 and a null bean fail silently; any other code
                                // shows a short toast. The hint stays hidden either way, and the
                                // button can be tapped again.
                                if (data.getErrorCode() != -1) {
                                    ToastUtils.showShortToast("广告加载失败");
                                }
                            }
                        }

                        // Left empty: nothing changes when the ad starts showing.
                        @Override
                        public void playShow(AdShowBean data) {

                        }
                    });
                }
            }
        });

        // Adds over-scroll bounce to the question's scroll view.
        ScrollView scrollView = view.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Resets every field and widget first, so a null bean, or one with an empty question or
     * answer, leaves a blank view. In that case input and the hint stay locked, and a pending
     * unlock from a wrong answer is dropped.
     */
    public void setLevelData(TiMuBean tiMuBean) {
        // Locking before the reset means no listener can act on half-cleared state.
        mHandler.removeCallbacksAndMessages(null);
        mBooleanGameEnable = false;
        mTiMuCurrentLevel = null;
        mStringAnswer = "";
        mTextTimu.setText("");
        mFrameOptionA.setVisibility(GONE);
        mFrameOptionB.setVisibility(GONE);
        mFrameOptionC.setVisibility(GONE);
        mFrameOptionD.setVisibility(GONE);
        mLinearTiShiBtn.setVisibility(VISIBLE);
        mFrameTiShiArea.setVisibility(GONE);
        mTextTiShi.setText("");
        mImageOptionA.setVisibility(GONE);
        mImageOptionA.setImageDrawable(null);
        mImageOptionB.setVisibility(GONE);
        mImageOptionB.setImageDrawable(null);
        mImageOptionC.setVisibility(GONE);
        mImageOptionC.setImageDrawable(null);
        mImageOptionD.setVisibility(GONE);
        mImageOptionD.setImageDrawable(null);
        // Runs before the bean is checked, so the ad icon matches the scene's tili even when the
        // view is left blank.
        setTiShiStatus();
        if (tiMuBean == null) {
            return;
        }
        String timu = tiMuBean.getTimu();
        String answer = tiMuBean.getAnswer();
        if (TextUtils.isEmpty(timu) || TextUtils.isEmpty(answer)) {
            return;
        }
        // The bean is stored before the answer, so whenever mStringAnswer is non-empty the
        // listeners get a non-null bean.
        mTiMuCurrentLevel = tiMuBean;
        // Question, answer and options are URL-encoded and decoded with the one-argument
        // URLDecoder.decode, which turns "+" into a space and "%41" into "A". A malformed escape
        // such as a lone "%" throws IllegalArgumentException out of this method, and the view
        // stays locked.
        mStringAnswer = URLDecoder.decode(answer);
        mTextTimu.setText(URLDecoder.decode(timu));
        String optiona = tiMuBean.getOptiona();
        // Options are shown only when non-empty; if the answer letter names a hidden option, no
        // tap can pass the level.
        if (!TextUtils.isEmpty(optiona)) {
            mFrameOptionA.setVisibility(VISIBLE);
            mTextOptionA.setText(URLDecoder.decode(optiona));
        } else {
            mFrameOptionA.setVisibility(GONE);
            mTextOptionA.setText("");
        }
        String optionb = tiMuBean.getOptionb();
        if (!TextUtils.isEmpty(optionb)) {
            mFrameOptionB.setVisibility(VISIBLE);
            mTextOptionB.setText(URLDecoder.decode(optionb));
        } else {
            mFrameOptionB.setVisibility(GONE);
            mTextOptionB.setText("");
        }
        String optionc = tiMuBean.getOptionc();
        if (!TextUtils.isEmpty(optionc)) {
            mFrameOptionC.setVisibility(VISIBLE);
            mTextOptionC.setText(URLDecoder.decode(optionc));
        } else {
            mFrameOptionC.setVisibility(GONE);
            mTextOptionC.setText("");
        }
        String optiond = tiMuBean.getOptiond();
        if (!TextUtils.isEmpty(optiond)) {
            mFrameOptionD.setVisibility(VISIBLE);
            mTextOptionD.setText(URLDecoder.decode(optiond));
        } else {
            mFrameOptionD.setVisibility(GONE);
            mTextOptionD.setText("");
        }
        // The hint panel shows the decoded answer string itself, such as "B".
        mTextTiShi.setText(mStringAnswer);
        // Input opens last, only after every widget holds the new question.
        mBooleanGameEnable = true;
    }

    /**
     * Shows the ad icon when TiLiUtil reports no tili for the scene, signalling that the hint
     * button will play an ad; it returns quietly if the icon was not found in the layout.
     */
    public void setTiShiStatus() {
        if (mImageTiShiAdIcon == null) {
            return;
        }
        if (TiLiUtil.hasTili(getContext(), mStringTsScene)) {
            mImageTiShiAdIcon.setVisibility(GONE);
        } else {
            mImageTiShiAdIcon.setVisibility(VISIBLE);
        }
    }
}
