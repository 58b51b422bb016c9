/*
 * Shows a fill-in-the-blank sentence puzzle and checks what the player types against the missing
 * clause. setLevelData URL-decodes a TiMuBean's sentence and answer and asks TextFormatUtil to
 * split the sentence into clauses. Each clause becomes a bold TextView with its trailing
 * punctuation, except the first clause equal to the answer, which becomes a single reusable edit
 * box. A TextWatcher on that box compares full-length input with the answer and reports pass or
 * fail through IOnPassLevel. A hint area reveals the answer; it is paid for with per-scene stamina
 * from TiLiUtil or, when none is left, by playing an ad. mBooleanGameEnable gates typing and
 * hints, and the scene and listener should be set before setLevelData.
 */
package com.lz.localgamewywlx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.lz.localgamewywlx.utils.LayoutParamsUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.TextFormatUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Container view that keeps one edit row alive across levels and rebuilds only the clause
 * TextViews around it.
 */
public class MjtkView extends FrameLayout {

    private LinearLayout mLinearJuZiContainer;
    private EditText mEditJuZi;
    private int mIntEditTextColor;
    private FrameLayout mFrameEditJuZi;
    private ImageView mImageTiShiAdIcon;
    private ImageView mImageTiShiClose;
    private FrameLayout mFrameTiShiArea;
    private LinearLayout mLinearTiShiBtn;
    /**
     * Optional listener; pass and fail callbacks are skipped while it is null.
     */
    private IOnPassLevel iOnPassLevel;
    private TextView mTextTiShi;
    /**
     * Clause the player must type; empty means no playable level, and the TextWatcher then ignores
     * input.
     */
    private String mStringAnswer;
    /**
     * Read by index as a pool before a new TextView is created for a clause.
     */
    private List<TextView> mListJuZiTextView;
    private int mIntTextSizePx;
    private int mIntTextColor;
    /**
     * Edit row inflated once in init and tagged "edit" so that setLevelData can keep it in the
     * container while clearing everything else.
     */
    private View mViewEdit;
    private ImageView mImageRightIcon;
    private View mViewLine;
    private int mIntTextHeight;
    /**
     * True only between a successful setLevelData and a correct answer; typing checks and both
     * hint buttons do nothing while it is false.
     */
    private boolean mBooleanGameEnable;
    private TiMuBean mTiMuCurrentLevel;
    private TextView mTextEditBiaodian;
    /**
     * Made clickable while answering is off and unclickable while a level is playable.
     */
    private View mViewForbidden;
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Last full-length text that was checked, remembered so the watcher can ignore the change
     * caused by its own setText.
     */
    private String mStringFill;
    /**
     * Scene key used for every TiLiUtil stamina call and in the "tishi_" ad action name, so it
     * should be set before hints are used.
     */
    private String mStringTsScene;

    public void setmStringTsScene(String stringTsScene) {
        this.mStringTsScene = stringTsScene;
    }

    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

    public MjtkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MjtkView(Context context) {
        this(context, null);
    }

    public MjtkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds both inflated layouts and wires the listeners. Height and text size are screen-fitted
     * from 48 dp and 21 dp.
     */
    private void init() {
        mBooleanGameEnable = false;
        mStringAnswer = "";
        mStringFill = "";
        mIntTextHeight = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 48);
        mIntTextSizePx = ScreenUtils.getFitScreenSizeDp2Px(getContext(), 21);
        mIntTextColor = Color.parseColor("#1e1413");
        mIntEditTextColor = Color.parseColor("#37446e");

        mListJuZiTextView = new ArrayList<>();
        mViewEdit = View.inflate(getContext(), R.layout.item_edit_mjtk, null);
        mViewEdit.setTag("edit");
        mFrameEditJuZi = mViewEdit.findViewById(R.id.fl_edit_juzi);
        mViewLine = mViewEdit.findViewById(R.id.view_edit_line);
        mEditJuZi = mViewEdit.findViewById(R.id.et_juzi);
        mViewForbidden = mViewEdit.findViewById(R.id.view_forbidden);
        // The box starts locked; only a valid level in setLevelData unlocks it.
        mViewForbidden.setClickable(true);
        mEditJuZi.getPaint().setFakeBoldText(true);
        mEditJuZi.setTextColor(mIntEditTextColor);
        mEditJuZi.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntTextSizePx);
        mEditJuZi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the input once it reaches the answer's length. Example: with the answer
                // 明月光, typing 明月 returns early at the length test, and the third character
                // triggers the comparison.
                String stringEdit = s.toString();

                // Re-entry guard: setText below fires this watcher again with the same characters,
                // which match mStringFill, so this returns before anything is checked a second
                // time.
                if (!TextUtils.isEmpty(mStringFill) && mStringFill.equals(stringEdit)) {
                    return;
                }
                if (!mBooleanGameEnable) {
                    return;
                }
                if (TextUtils.isEmpty(stringEdit)) {
                    return;
                }
                if (TextUtils.isEmpty(mStringAnswer)) {
                    return;
                }
                // The LengthFilter set in setLevelData caps input at the answer length, so only a
                // complete entry gets past this test.
                if (stringEdit.length() != mStringAnswer.length()) {
                    return;
                }
                // Assigned before setText so the nested watcher call stops at the first guard.
                mStringFill = stringEdit;
                if (stringEdit.equals(mStringAnswer)) {
                    //验证成功
                    mEditJuZi.setText(Html.fromHtml("<font color=" + "#1e1413" + ">" + stringEdit + "</font>"));
                    // A correct answer locks the level: no further checks or hint use, the
                    // underline is hidden and the right icon is shown.
                    mBooleanGameEnable = false;
                    mViewForbidden.setClickable(true);
                    mViewLine.setVisibility(View.INVISIBLE);
                    mImageRightIcon.setVisibility(View.VISIBLE);
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                    }
                } else {
                    // A wrong answer is reported first; then each character is recolored in place.
                    if (iOnPassLevel != null) {
                        iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                    }
                    String stringHtml = "";
                    // The length test above makes the charAt calls safe. Example: answer 明月光 and
                    // input 明日光 give 明 and 光 in the matching color and 日 in the mismatch color.
                    for (int i = 0; i < mStringAnswer.length(); i++) {
                        String stringItem = stringEdit.charAt(i) + "";
                        String stringAnswerItem = mStringAnswer.charAt(i) + "";
                        if (stringItem.equals(stringAnswerItem)) {
                            stringHtml += "<font color=" + "#1e1413" + ">" + stringItem + "</font>";
                        } else {
                            stringHtml += ("<font color=" + "#bd4236" + ">" + stringItem + "</font>");
                        }
                    }
                    mEditJuZi.setText(Html.fromHtml(stringHtml));
                }
            }
        });
        mTextEditBiaodian = mViewEdit.findViewById(R.id.tv_biaodian);

        View viewMjtk = View.inflate(getContext(), R.layout.view_mjtk, null);
        mLinearJuZiContainer = viewMjtk.findViewById(R.id.ll_juzi_container);
        mImageRightIcon = viewMjtk.findViewById(R.id.iv_right_icon);

        mFrameTiShiArea = viewMjtk.findViewById(R.id.fl_tishi_area);
        mTextTiShi = viewMjtk.findViewById(R.id.tv_tishi_text);
        mImageTiShiClose = viewMjtk.findViewById(R.id.iv_tishi_close);
        // Closes the hint panel, shows the hint button again and refreshes the ad icon to match
        // the remaining stamina.
        mImageTiShiClose.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (!mBooleanGameEnable) {
                    return;
                }
                mFrameTiShiArea.setVisibility(GONE);
                mLinearTiShiBtn.setVisibility(VISIBLE);
                setTiShiStatus();
            }
        });
        mFrameTiShiArea.setVisibility(GONE);
        mLinearTiShiBtn = viewMjtk.findViewById(R.id.ll_tishi_btn);
        mImageTiShiAdIcon = viewMjtk.findViewById(R.id.iv_tishi_ad_icon);
        mLinearTiShiBtn.setOnClickListener(new CustClickListener() {

            // True while an ad request is pending, so repeated taps don't start a second ad.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View v) {
                if (!mBooleanGameEnable) {
                    return;
                }
                // With stamina left for the scene, one unit is spent and the hint panel showing
                // the answer opens at once.
                if (TiLiUtil.hasTili(getContext(),mStringTsScene)) {
                    //有体力
                    TiLiUtil.cutTili(getContext(),mStringTsScene);
                    mFrameTiShiArea.setVisibility(VISIBLE);
                    mLinearTiShiBtn.setVisibility(GONE);
                } else {
                    // Without stamina an ad is played instead; the flag is cleared in both the
                    // failure and the success callback.
                    if(isShowAd){
                        return;
                    }
                    isShowAd = true;
                    //无体力观看广告
                    AdPlayUtil.getInstance(getContext()).playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {
                        @Override
                        public void playShow(AdShowBean adShowBean) {

                        }

                        @Override
                        public void playFailed(AdErrorBean adErrorBean) {
                            isShowAd = false;
                            // No toast is shown for a null error bean or for error code -1.
                            if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                                //加载失败
                                ToastUtils.showShortToast("广告加载失败");
                            }
                        }

                        @Override
                        public void playSuccess(AdSuccessBean adSuccessBean) {
                            // After a finished ad the scene's stamina is cleared and one unit is
                            // spent, then the hint opens just as in the stamina branch.
                            TiLiUtil.clearTili(getContext(),mStringTsScene);
                            //有体力
                            TiLiUtil.cutTili(getContext(),mStringTsScene);
                            mFrameTiShiArea.setVisibility(VISIBLE);
                            mLinearTiShiBtn.setVisibility(GONE);
                            isShowAd = false;
                            if (adSuccessBean != null) {
                                String codeid = adSuccessBean.getCodeid();
                                String type = adSuccessBean.getType();
                                int clickCnt = adSuccessBean.getClickCnt();
                                // Reports the ad result under "tishi_" plus the scene key, only
                                // when a success bean is supplied.
                                GameActionUpLoadUtil.submitAdAction(getContext(), "tishi_" + mStringTsScene, type, codeid, clickCnt);
                            }
                        }
                    });
                }
            }
        });

        //设置过度滚动效果
        ScrollView scrollView = viewMjtk.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        addView(viewMjtk, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Resets every view and field first, so a null or invalid bean leaves an empty, locked puzzle.
     * Answering is enabled only after both strings are non-empty.
     */
    public void setLevelData(TiMuBean tiMuBean) {
        mTiMuCurrentLevel = null;
        //无题目时不可作答、不可用提示
        mBooleanGameEnable = false;

        //体力
        mLinearTiShiBtn.setVisibility(VISIBLE);
        mFrameTiShiArea.setVisibility(GONE);
        mTextTiShi.setText("");

        //重置view
        mImageRightIcon.setVisibility(GONE);
        mTextEditBiaodian.setText("");
        mViewLine.setVisibility(VISIBLE);
        mEditJuZi.setText("");

        mStringAnswer = "";
        mStringFill = "";

        // Gathers the children first and removes them afterwards so that removal does not shift
        // indices during the scan; the tagged edit row is kept.
        int intChildCount = mLinearJuZiContainer.getChildCount();
        List<View> listViewTemp = new ArrayList<>();
        for (int i = 0; i < intChildCount; i++) {
            View view = mLinearJuZiContainer.getChildAt(i);
            Object tag = view.getTag();
            if("edit".equals(tag)){
                //排除内部的编辑框
                continue;
            }
            listViewTemp.add(view);
        }
        for (View view : listViewTemp) {
            mLinearJuZiContainer.removeView(view);
        }

        //不管有无题目 都有重置体力的操作
        setTiShiStatus();

        if (tiMuBean == null) {
            //无数据
            return;
        }
        String stringJuziEncode = tiMuBean.getJuzi();
        String stringAnswerEncode = tiMuBean.getAnswer();

        if (TextUtils.isEmpty(stringJuziEncode)) {
            return;
        }
        if (TextUtils.isEmpty(stringAnswerEncode)) {
            return;
        }

        // Answering is switched on here, before the split and containment checks, so a sentence
        // that does not contain the answer leaves the view enabled but with an empty mStringAnswer
        // and no clause views.
        mTiMuCurrentLevel = tiMuBean;
        mViewForbidden.setClickable(false);
        mBooleanGameEnable = true;
        String stringJuzi = URLDecoder.decode(stringJuziEncode);
        String stringAnswer = URLDecoder.decode(stringAnswerEncode);

        //开始做闯关题目
        //句子拆分单句
        List<String> allDanJuFromJuZi = TextFormatUtil.getAllDanJuFromJuZi(stringJuzi);
        if (allDanJuFromJuZi == null) {
            return;
        }
        if (allDanJuFromJuZi.size() <= 0) {
            return;
        }
        // The answer must equal one whole clause of the split, not just a substring of the
        // sentence.
        if (!allDanJuFromJuZi.contains(stringAnswer)) {
            //答案不在句子里
            return;
        }

        // Counts TextView clauses so the pool in mListJuZiTextView is read in order.
        int intTextViewIndex = 0;

        boolean boolAddTextView = false;
        //上一单句在句子中的结束位置，单句按序查找
        int intJuziFrom = 0;

        // Walks the clauses in order. Clauses before the first answer match go in front of the
        // edit row; every later clause, including a repeat of the answer, is appended after it as
        // a TextView.
        for (int i = 0; i < allDanJuFromJuZi.size(); i++) {
            String stringItem = allDanJuFromJuZi.get(i);
            View defaultView = null;
            //从第一个字开始判断，碰到了第一个编辑就代表前x个是textview
            if (!boolAddTextView) {
                if (stringItem.equals(stringAnswer)) {
                    defaultView = mViewEdit;
                    //编辑状态
                    boolAddTextView = true;
                } else {
                    if (intTextViewIndex < mListJuZiTextView.size()) {
                        defaultView = mListJuZiTextView.get(intTextViewIndex);
                    } else {
                        defaultView = new TextView(getContext());
                    }
                    intTextViewIndex++;
                }
            } else {
                if (intTextViewIndex < mListJuZiTextView.size()) {
                    defaultView = mListJuZiTextView.get(intTextViewIndex);
                } else {
                    defaultView = new TextView(getContext());
                }
                intTextViewIndex++;
            }
            if (defaultView != null) {
                // Detaches a pooled TextView from any old parent before it is re-added; the edit
                // row is never detached here.
                ViewParent parent = defaultView.getParent();
                Object tag = defaultView.getTag();
                //查找内部如果是编辑框则不移除
                if (parent != null && !"edit".equals(tag)) {
                    ((ViewGroup) parent).removeView(defaultView);
                }
                //这次循环的item拼装标点符号
                int intThisItem = stringJuzi.indexOf(stringItem, intJuziFrom)+stringItem.length();
                // Searching from the end of the previous clause keeps a repeated clause from
                // matching an earlier position in the sentence.
                intJuziFrom = intThisItem;
                  String stringBiaoDianContain="";
                  // Collects the run of characters after the clause that TextFormatUtil.isBiaoDian
                  // accepts, stopping at the first one it rejects; this text is shown attached to
                  // the clause.
                  if(intThisItem<stringJuzi.length()){
                      for (int ii=intThisItem ;ii<stringJuzi.length();ii++){
                          String richangItem = stringJuzi.charAt(ii) + "";
                          if(TextFormatUtil.isBiaoDian(richangItem)){
                              stringBiaoDianContain +=richangItem;
                          }else{
                              break;
                          }
                      }
                  }
                if (defaultView != mViewEdit) {
                    TextView textViewItem = (TextView) defaultView;
                    textViewItem.setPadding(0,0, ScreenUtils.dp2px(getContext(),4),0);
                    textViewItem.getPaint().setFakeBoldText(true);
                    textViewItem.setTextColor(mIntTextColor);
                    textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntTextSizePx);
                    textViewItem.setGravity(Gravity.CENTER);
                    textViewItem.setText(stringItem+stringBiaoDianContain);

                    LinearLayout.LayoutParams layoutTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mIntTextHeight);
                    // Order matters: until the edit row has been placed, a clause TextView is
                    // inserted just before the last child when the edit row is already in the
                    // container, which keeps sentence order.
                    if (boolAddTextView) {
                        //编辑框之后添加TextView
                        mLinearJuZiContainer.addView(textViewItem, layoutTextViewParams);
                    } else {
                        //编辑框之前添加TextView
                        if(containsEdit()){
                            mLinearJuZiContainer.addView(textViewItem, mLinearJuZiContainer.getChildCount() - 1,layoutTextViewParams);
                        }else{
                            mLinearJuZiContainer.addView(textViewItem, layoutTextViewParams);
                        }
                    }
                } else {
                    //编辑框
                    mStringAnswer = stringItem;

                    // The box is sized to the measured width of the answer plus 1 px plus 4 dp, so
                    // it fits the answer's length regardless of what is typed.
                    float textWidth = mEditJuZi.getPaint().measureText(stringItem)+1+ ScreenUtils.dp2px(getContext(),4);
                    //获取更改之前的布局参数，设置为线性布局的布局参数
                    LayoutParamsUtil.setLinearLayoutParams(mFrameEditJuZi, (int) textWidth, mIntTextHeight,null);
                    mTextEditBiaodian.getPaint().setFakeBoldText(true);
                    mTextEditBiaodian.setTextColor(mIntTextColor);
                    mTextEditBiaodian.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIntTextSizePx);
                    mTextEditBiaodian.setGravity(Gravity.CENTER);
                    mTextEditBiaodian.setText(stringBiaoDianContain);
                    // The punctuation that follows the answer is shown in its own TextView inside
                    // the edit row.
                    LayoutParamsUtil.setLinearLayoutParams(mTextEditBiaodian,LayoutParams.MATCH_PARENT, mIntTextHeight,null);

                    // 创建自定义InputFilter
                    InputFilter chineseFilter = new InputFilter() {
                        // Rejects an entire inserted chunk if any of its characters falls outside
                        // U+4E00 to U+9FA5; returning null keeps the chunk unchanged.
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                char c = source.charAt(i);
                                if (isChinese(c)) {
                                    // 是中文字符，允许输入
                                    continue;
                                } else {
                                    // 非中文字符，阻止输入
                                    return "";
                                }
                            }
                            return null; // 允许输入
                        }

                        private boolean isChinese(char c) {
                            return (c >= 0x4E00 && c <= 0x9FA5);
                        }
                    };
                    // Setting the filters again each level caps input at the current answer's
                    // length.
                    mEditJuZi.setFilters(new InputFilter[]{chineseFilter,new InputFilter.LengthFilter(stringItem.length())});

                    // A retained edit row only needs its text cleared; otherwise it is appended at
                    // the current end of the container.
                    if(containsEdit()){
                        mEditJuZi.setText("");
                    }else{
                        LinearLayout.LayoutParams layoutEditParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        mLinearJuZiContainer.addView(mViewEdit, layoutEditParams);
                    }


                    boolAddTextView = true;
                }
            }
        }

        // The hint panel's text is the answer itself.
        mTextTiShi.setText(mStringAnswer);

        // After 100 ms on the main looper, the edit box takes focus and the soft keyboard is
        // requested for it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mEditJuZi==null){
                    return;
                }
                mEditJuZi.requestFocus();
                //打开输入框
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditJuZi, InputMethodManager.SHOW_IMPLICIT);
            }
        },100);
    }

    /**
     * Identity scan of the container's children for the single edit row.
     */
    private boolean containsEdit() {
        int childCount = mLinearJuZiContainer.getChildCount();
        for(int i=0;i<childCount;i++){
            View childAt = mLinearJuZiContainer.getChildAt(i);
            if(childAt == mViewEdit){
                return true;
            }
        }
        return false;
    }



    /**
     * Shows the ad icon on the hint button only when TiLiUtil reports no stamina for the current
     * scene.
     */
    public void setTiShiStatus() {
        if(mImageTiShiAdIcon==null){
            return;
        }
        if (TiLiUtil.hasTili(getContext(),mStringTsScene)) {
            mImageTiShiAdIcon.setVisibility(GONE);
        } else {
            mImageTiShiAdIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the keyboard using the edit box's window token; it returns quietly if the service is
     * unavailable.
     */
    public void hideSoftKeyBoard() {
        InputMethodManager manager = ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
        if(manager==null){
            return;
        }
        if(mEditJuZi!=null){
            manager.hideSoftInputFromWindow(mEditJuZi.getWindowToken(), 0);
        }
    }
}
