/*
 * Shows one puzzle level as two single-character input boxes and judges them together: mEditTJZ1
 * must equal mStringWrod and mEditTJZ2 must equal mStringAnswer, both URL-decoded from the
 * TiMuBean given to setLevelData. Each box has a status (clear, filled, right, wrong) that both
 * text watchers write and both focus listeners read, and every repaint of a box's frame background
 * and text colour follows from that status. A filled box with an empty partner moves focus to the
 * partner; once both hold text the pair is judged and IOnPassLevel receives onPassLevel or
 * onFailedLevel. mBooleanGameEnable gates focus styling and the hint controls; setLevelData clears
 * it and sets it again only at the end of a 100 ms delayed setup. A hint panel opens either by
 * spending a TiLiUtil entry for mStringTsScene or by playing an ad through AdPlayUtil.
 */
package com.lz.localgamewywlx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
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
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import java.net.URLDecoder;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class TjzView extends FrameLayout {

    /**
     * Set by the focus listeners only while the game is enabled, and to mEditTJZ1 by setLevelData;
     * hideSoftKeyBoard takes its window token.
     */
    private EditText mCurrentEdit;//记录当前是输入框1还是2

    /**
     * Text colours paired with the statuses: color_normal for clear and filled, color_wrong for
     * wrong, color_right for right; each is always set together with the matching frame
     * background.
     */
    private int color_normal = Color.parseColor("#1e1413");
    private int color_wrong = Color.parseColor("#bd4236");
    private int color_right = Color.parseColor("#ffffff");

    /**
     * Status codes stored in mIntEdit1Status and mIntEdit2Status and compared with ==; both boxes
     * use the same four values.
     */
    private int status_clear = 0;//正常状态，无正误，无内容，无焦点
    private int status_filled = 1;//已填状态，无正误，有内容，无焦点，或填充但未获得焦点
    private int status_fill_right = 2;//正确填充
    private int status_fill_wrong = 3;//错误填充

    /**
     * Bound to the main looper and used only for the delayed level setup in setLevelData.
     */
    private Handler mHandler;

    /**
     * Frames behind the two boxes; their background resource is the visible form of each box's
     * status.
     */
    private FrameLayout mFrameTongJiaZi1;
    private FrameLayout mFrameTongJiaZi2;

    /**
     * Each holds one status_ value; the text watchers decide it, while the focus listeners only
     * read it to pick a look.
     */
    private int mIntEdit1Status;
    private int mIntEdit2Status;

    private TextView mTextTiMu;
    private TextView mTextChuChu;//出处
    private TextView mTextTiShi;

    private FrameLayout mFrameTiShiArea;
    private LinearLayout mLinearTiShiBtn;
    private ImageView mImageTiShiClose;
    private ImageView mImageTiShiAdIcon;

    private EditText mEditTJZ1;
    private EditText mEditTJZ2;
    /**
     * Made clickable when a level is passed and unclickable again in setLevelData's delayed step.
     */
    private View mViewTongJiaZiForbidden1;
    private View mViewTongJiaZiForbidden2;

    /**
     * Handed back to IOnPassLevel; stays null when setLevelData receives a null or incomplete
     * level.
     */
    private TiMuBean mTiMuCurrentLevel;//当前关卡的题目内容

    /**
     * Decoded expected text of mEditTJZ2; empty when no level is loaded, which makes both text
     * watchers return early.
     */
    private String mStringAnswer;

    /**
     * Key passed to every TiLiUtil call and into the ad report tag; the hint controls read it at
     * click time.
     */
    private String mStringTsScene;
    public void setmStringTsScene(String mStringTsScene) {
        this.mStringTsScene = mStringTsScene;
    }

    /**
     * Decoded expected text of mEditTJZ1.
     */
    private String mStringWrod;

    /**
     * True only from the end of setLevelData's delayed setup until a level is passed; while false
     * the focus listeners and both hint click handlers do nothing, though the text watchers still
     * judge input.
     */
    private boolean mBooleanGameEnable;

    /**
     * Receives onPassLevel when both boxes match and onFailedLevel on every judged pair that does
     * not; it may be null, and each call is guarded.
     */
    private IOnPassLevel iOnPassLevel;
    public void setiOnPassLevel(IOnPassLevel iOnPassLevel) {
        this.iOnPassLevel = iOnPassLevel;
    }

    public TjzView(Context context) {
        this(context, null);
    }

    public TjzView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init runs whether the view comes from XML or from code.
     */
    public TjzView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates view_tjz, wires both boxes with one shared input filter plus their own focus
     * listener and text watcher, sets up the hint controls, and adds the inflated tree to fill
     * this frame.
     */
    private void init() {
        mHandler = new Handler(Looper.getMainLooper());

        mBooleanGameEnable = false;

        mIntEdit1Status = status_clear;
        mIntEdit2Status = status_clear;

        // Inflated with a null parent, so its size comes from the MATCH_PARENT params given to
        // addView at the end.
        View view = View.inflate(getContext(), R.layout.view_tjz, null);

        mFrameTongJiaZi1 = view.findViewById(R.id.fl_tongjiazi1);
        mFrameTongJiaZi2 = view.findViewById(R.id.fl_tongjiazi2);

        mTextTiMu = view.findViewById(R.id.tv_timu);
        mTextChuChu = view.findViewById(R.id.tv_chuchu);
        mViewTongJiaZiForbidden1 = view.findViewById(R.id.view_tongjiazi_forbidden1);
        mViewTongJiaZiForbidden2 = view.findViewById(R.id.view_tongjiazi_forbidden2);
        // Both start unclickable; only a passed level makes them clickable.
        mViewTongJiaZiForbidden1.setClickable(false);
        mViewTongJiaZiForbidden2.setClickable(false);

        mEditTJZ1 = view.findViewById(R.id.et_tongjiazi1);
        //过滤键盘输入特殊字符，只能输入汉字仅拦截但无提示
        InputFilter chineseFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for(int i = start; i < end; i++){
                    char c = source.charAt(i);
                    if(!isChinese(c)){
                        return "";
                    }
                }
                return null;
            }
            private boolean isChinese(char c){
                if(c >= 0x4E00 && c <= 0x9FA5){
                    return true;
                }else {
                    return false;
                }
            }
        };
        // The script filter runs before LengthFilter(1), so a box holds at most one accepted
        // character; the same filter instance is reused for mEditTJZ2.
        mEditTJZ1.setFilters(new InputFilter[]{chineseFilter,new InputFilter.LengthFilter(1)});
        mEditTJZ1.getPaint().setFakeBoldText(true);
        mEditTJZ1.setTextColor(color_normal);
        // ScreenUtils returns pixels, hence COMPLEX_UNIT_PX.
        mEditTJZ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitScreenSizeDp2Px(getContext(), 27));
        // Only repaints and never changes mIntEdit1Status. It returns early while the game is
        // disabled or either box is disabled, which is why setLevelData paints the first
        // backgrounds itself before enabling the game.
        mEditTJZ1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!mBooleanGameEnable || !mEditTJZ2.isEnabled() || !mEditTJZ1.isEnabled()){
                    return;
                }
                // With focus, a wrong box uses play_fontbg_putting_error and clear or filled boxes
                // share play_fontbg_putting; without focus each of the four statuses has its own
                // background.
                if(hasFocus){
                    if(mIntEdit1Status == status_fill_right){//已经填写正确
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        mEditTJZ1.setTextColor(color_right);
                    }else if(mIntEdit1Status == status_fill_wrong){//已经填写错误
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                        mEditTJZ1.setTextColor(color_wrong);
                    }else{
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting);
                        mEditTJZ1.setTextColor(color_normal);
                    }
                    mCurrentEdit = mEditTJZ1;
                }else{
                    if(mIntEdit1Status == status_clear){//未曾填写
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_unput);
                        mEditTJZ1.setTextColor(color_normal);
                    }else if(mIntEdit1Status == status_filled){//已经填写
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_put);
                        mEditTJZ1.setTextColor(color_normal);
                    }else if(mIntEdit1Status == status_fill_right){//已经填写正确
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        mEditTJZ1.setTextColor(color_right);
                    }else if(mIntEdit1Status == status_fill_wrong){//已经填写错误
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                        mEditTJZ1.setTextColor(color_wrong);
                    }
                }
            }
        });
        // Judges the pair whenever box 1 changes; box 2's watcher mirrors it with the roles
        // swapped. It runs even while mBooleanGameEnable is false, including when setLevelData
        // clears the boxes.
        mEditTJZ1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty answer or word means no level is loaded and there is nothing to judge; the
                // null check matters only before mEditTJZ2 is assigned further down in init.
                if(TextUtils.isEmpty(mStringAnswer) || TextUtils.isEmpty(mStringWrod) || mEditTJZ2 == null){
                    return;
                }
                String edit1String = s.toString();
                // Only the partner's text is trimmed; the filter already keeps whitespace out of
                // either box.
                String edit2String = mEditTJZ2.getText().toString().trim();
                if(TextUtils.isEmpty(edit1String)){//输入框1内容为空，则输入框1的状态就是未输入，为初始状态
                    mIntEdit1Status = status_clear;
                    mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting);//原逻辑是此时一定是有焦点的
                    mEditTJZ1.setTextColor(color_normal);//同上,字体颜色是黑色，为了下一输入字时不显红
                    //输入框2分两种情况，==若框2为空，则框2的状态也是未输入，为初始状态，若框2不为空，则框2状态不必理会
                    if(TextUtils.isEmpty(edit2String)){//框1空框2也空
                        mIntEdit2Status = status_clear;
                        mEditTJZ2.setTextColor(color_normal);
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_unput);
                    }else{
                        // Box 2 keeps its stored status; only its unfocused look is repainted to
                        // match it.
                        if(mIntEdit2Status == status_filled){//已经填写
                            mEditTJZ2.setTextColor(color_normal);
                            mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_put);
                        }else if(mIntEdit2Status == status_fill_wrong){//已经填写错误
                            mEditTJZ2.setTextColor(color_wrong);
                            mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                        }else if(mIntEdit2Status == status_fill_right){//已经填写正确
                            mEditTJZ2.setTextColor(color_right);
                            mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        }
                    }
                }else{//框1有内容
                    //若框2为空，则框1为已填写状态，焦点移到框2
                    if(TextUtils.isEmpty(edit2String)){//框1有内容但框2无内容
                        // Box 1 becomes filled and box 2 is forced to clear with its focused look
                        // before focus moves, so one character typed into box 1 of a fresh level
                        // sends the user straight on to box 2.
                        mIntEdit1Status = status_filled;
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_put);
                        mEditTJZ1.setTextColor(color_normal);
                        mIntEdit2Status = status_clear;
                        mEditTJZ2.setTextColor(color_normal);
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting);
                        // The focus change fires both focus listeners when the game is enabled:
                        // box 1 then shows play_fontbg_put for status_filled and box 2
                        // play_fontbg_putting for status_clear.
                        mEditTJZ2.requestFocus();
                    }else{
                        // Box 1 is checked against mStringWrod and box 2 against mStringAnswer;
                        // both must match exactly.
                        if(edit2String.equals(mStringAnswer) && edit1String.equals(mStringWrod)){//框1框2内容都正确
                            mIntEdit1Status = status_fill_right;
                            mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                            mEditTJZ1.setTextColor(color_right);
                            mIntEdit2Status = status_fill_right;
                            mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                            mEditTJZ2.setTextColor(color_right);
                            // Clears the game flag and makes both forbidden views clickable before
                            // onPassLevel is called.
                            mBooleanGameEnable = false;
                            mViewTongJiaZiForbidden1.setClickable(true);
                            mViewTongJiaZiForbidden2.setClickable(true);
                            if(iOnPassLevel != null){
                                iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                            }
                        }else{//框1框2内容有一个或者两个都不正确
                            // Every judged mismatch reports onFailedLevel, so each further edit of
                            // a wrong pair reports again.
                            if(iOnPassLevel != null){
                                iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                            }
                            //判断是否有一个框填写正确
                            if(edit2String.equals(mStringAnswer) || edit1String.equals(mStringWrod)){
                                // A full match was handled above, so exactly one of these two
                                // checks holds. Example: box 1 equals mStringWrod and box 2 does
                                // not, so box 1 becomes right and box 2 wrong.
                                if(edit1String.equals(mStringWrod)){//框1正确，框2错误
                                    mIntEdit1Status = status_fill_right;
                                    mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                                    mEditTJZ1.setTextColor(color_right);
                                    mIntEdit2Status = status_fill_wrong;
                                    mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                                    mEditTJZ2.setTextColor(color_wrong);
                                }
                                if(edit2String.equals(mStringAnswer)){//框2正确，框1错误
                                    mIntEdit1Status = status_fill_wrong;
                                    // Box 1 was just edited, so its wrong look is
                                    // play_fontbg_putting_error, the one its focus listener gives
                                    // a focused wrong box; the other box gets the unfocused
                                    // play_fontbg_putwrong.
                                    mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                                    mEditTJZ1.setTextColor(color_wrong);
                                    mIntEdit2Status = status_fill_right;
                                    mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                                    mEditTJZ2.setTextColor(color_right);
                                }
                            }else{
                                // Neither box matches: both become wrong, with the focused look on
                                // box 1 and the unfocused one on box 2.
                                mIntEdit1Status = status_fill_wrong;
                                mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                                mEditTJZ1.setTextColor(color_wrong);
                                mIntEdit2Status = status_fill_wrong;
                                mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                                mEditTJZ2.setTextColor(color_wrong);
                            }
                        }
                    }
                }
            }
        });
        mEditTJZ2 = view.findViewById(R.id.et_tongjiazi2);
        mEditTJZ2.setFilters(new InputFilter[]{chineseFilter,new InputFilter.LengthFilter(1)});
        mEditTJZ2.getPaint().setFakeBoldText(true);
        mEditTJZ2.setTextColor(color_normal);
        mEditTJZ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitScreenSizeDp2Px(getContext(), 27));
        mEditTJZ2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!mBooleanGameEnable || !mEditTJZ2.isEnabled() || !mEditTJZ1.isEnabled()){
                    return;
                }
                if(hasFocus){
                    if(mIntEdit2Status == status_fill_right){//已经填写正确
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        mEditTJZ2.setTextColor(color_right);
                    }else if(mIntEdit2Status == status_fill_wrong){//已经填写错误
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                        mEditTJZ2.setTextColor(color_wrong);
                    }else{
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting);
                        mEditTJZ2.setTextColor(color_normal);
                    }
                    mCurrentEdit = mEditTJZ2;
                }else{//处理未曾填写或已经填写但未获得焦点
                    if(mIntEdit2Status == status_clear){//未曾填写
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_unput);
                        mEditTJZ2.setTextColor(color_normal);
                    }else if(mIntEdit2Status == status_filled){//已经填写
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_put);
                        mEditTJZ2.setTextColor(color_normal);
                    }else if(mIntEdit2Status == status_fill_right){//已经填写正确
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        mEditTJZ2.setTextColor(color_right);
                    }else if(mIntEdit2Status == status_fill_wrong){//已经填写错误
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                        mEditTJZ2.setTextColor(color_wrong);
                    }
                }
            }
        });
        // Mirror of box 1's watcher with the roles swapped; here box 2 is the box just edited, so
        // it is the one given the focused wrong look play_fontbg_putting_error.
        mEditTJZ2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(mStringAnswer) || TextUtils.isEmpty(mStringWrod) || mEditTJZ1 == null){
                    return;
                }
                String edit2String = s.toString();
                String edit1String = mEditTJZ1.getText().toString().trim();
                if(TextUtils.isEmpty(edit2String)){//输入框2内容为空，则输入框2的状态就是未输入，为初始状态
                    mIntEdit2Status = status_clear;
                    mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting);//原逻辑是此时一定是有焦点的
                    mEditTJZ2.setTextColor(color_normal);//同上,字体颜色是黑色，为了下一输入框输入字时不显红
                    //输入框1分两种情况，==若框1为空，则框1的状态也是未输入，为初始状态，若框1不为空，则框1状态不必理会
                    if(TextUtils.isEmpty(edit1String)){//框2空框1也空
                        mIntEdit1Status = status_clear;
                        mEditTJZ1.setTextColor(color_normal);
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_unput);
                    }else{
                        // Box 1 keeps its stored status; only its unfocused look is repainted to
                        // match it.
                        if(mIntEdit1Status == status_filled){//已经填写
                            mEditTJZ1.setTextColor(color_normal);
                            mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_put);
                        }else if(mIntEdit1Status == status_fill_wrong){//已经填写错误
                            mEditTJZ1.setTextColor(color_wrong);
                            mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                        }else if(mIntEdit1Status == status_fill_right){//已经填写正确
                            mEditTJZ1.setTextColor(color_right);
                            mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                        }
                    }
                }else{//框2有内容
                    //若框1为空，则框2为已填写状态，焦点移到框1
                    if(TextUtils.isEmpty(edit1String)){//框2有内容但框1无内容
                        // Symmetric to box 1's watcher: box 2 becomes filled, box 1 is cleared and
                        // takes focus, so box 2 may be answered first.
                        mIntEdit2Status = status_filled;
                        mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_put);
                        mEditTJZ2.setTextColor(color_normal);
                        mIntEdit1Status = status_clear;
                        mEditTJZ1.setTextColor(color_normal);
                        mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting);
                        mEditTJZ1.requestFocus();
                    }else{
                        if(edit1String.equals(mStringWrod) && edit2String.equals(mStringAnswer)){//框2框1内容都正确
                            mIntEdit1Status = status_fill_right;
                            mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                            mEditTJZ1.setTextColor(color_right);
                            mIntEdit2Status = status_fill_right;
                            mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                            mEditTJZ2.setTextColor(color_right);
                            mBooleanGameEnable = false;
                            mViewTongJiaZiForbidden1.setClickable(true);
                            mViewTongJiaZiForbidden2.setClickable(true);
                            if(iOnPassLevel != null){
                                iOnPassLevel.onPassLevel(mTiMuCurrentLevel);
                            }
                        }else{
                            if(iOnPassLevel != null){
                                iOnPassLevel.onFailedLevel(mTiMuCurrentLevel);
                            }
                            // A full match was handled above, so exactly one of the two checks
                            // below holds.
                            if(edit1String.equals(mStringWrod) || edit2String.equals(mStringAnswer)){
                                if(edit2String.equals(mStringAnswer)){
                                    mIntEdit1Status = status_fill_wrong;
                                    mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                                    mEditTJZ1.setTextColor(color_wrong);
                                    mIntEdit2Status = status_fill_right;
                                    mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putright);
                                    mEditTJZ2.setTextColor(color_right);
                                }
                                if(edit1String.equals(mStringWrod)){
                                    mIntEdit1Status = status_fill_right;
                                    mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                                    mEditTJZ1.setTextColor(color_right);
                                    mIntEdit2Status = status_fill_wrong;
                                    mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                                    mEditTJZ2.setTextColor(color_wrong);
                                }
                            }else{
                                mIntEdit1Status = status_fill_wrong;
                                mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putwrong);
                                mEditTJZ1.setTextColor(color_wrong);
                                mIntEdit2Status = status_fill_wrong;
                                mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_putting_error);
                                mEditTJZ2.setTextColor(color_wrong);
                            }
                        }
                    }
                }
            }
        });

        mFrameTiShiArea = view.findViewById(R.id.fl_tishi_area);
        mTextTiShi = view.findViewById(R.id.tv_tishi_text);
        mImageTiShiClose = view.findViewById(R.id.iv_tishi_close);
        // Works only while the game is enabled; swaps the panel back to the button and refreshes
        // the ad icon, since the TiLiUtil state for mStringTsScene may have changed.
        mImageTiShiClose.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                if(!mBooleanGameEnable){
                    return;
                }
                mFrameTiShiArea.setVisibility(GONE);
                mLinearTiShiBtn.setVisibility(VISIBLE);
                setTiShiStatus();
            }
        });
        // The panel starts hidden; setLevelData also hides it and shows the button for each new
        // level.
        mFrameTiShiArea.setVisibility(GONE);
        mLinearTiShiBtn = view.findViewById(R.id.ll_tishi_btn);
        mImageTiShiAdIcon = view.findViewById(R.id.iv_tishi_ad_icon);
        // When TiLiUtil has an entry for mStringTsScene, one is spent and the hint opens at once;
        // with none, an ad is played through AdPlayUtil and the hint opens only in playSuccess.
        mLinearTiShiBtn.setOnClickListener(new CustClickListener() {

            // Blocks a second ad request while one is in flight; reset in playSuccess and
            // playFailed but not in playShow. It belongs to this listener instance.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View view) {
                if(!mBooleanGameEnable){
                    return;
                }
                if(TiLiUtil.hasTili(getContext(), mStringTsScene)){//有提示券，使用提示券
                    TiLiUtil.cutTili(getContext(), mStringTsScene);
                    mFrameTiShiArea.setVisibility(VISIBLE);
                    mLinearTiShiBtn.setVisibility(GONE);
                    return;
                }
                if(isShowAd){
                    return;
                }
                isShowAd = true;
                // getContext() is cast to Activity, so this view must be created with an Activity
                // context or the cast throws ClassCastException.
                AdPlayUtil.getInstance(getContext()).playJlAd((Activity) getContext(), new AdPlayUtil.AdPlayStatus() {
                    // On success the TiLiUtil entries for mStringTsScene are cleared and then one
                    // is spent, in that order, before the hint is shown; the ad result, when
                    // present, is reported under "tishi_" followed by mStringTsScene.
                    @Override
                    public void playSuccess(AdSuccessBean adSuccessBean) {
                        //清空当前的提示券
                        TiLiUtil.clearTili(getContext(), mStringTsScene);
                        //扣除本次使用的提示券
                        TiLiUtil.cutTili(getContext(), mStringTsScene);
                        mFrameTiShiArea.setVisibility(VISIBLE);
                        mLinearTiShiBtn.setVisibility(GONE);
                        isShowAd = false;
                        if(adSuccessBean != null){
                            String codeid = adSuccessBean.getCodeid();
                            String type = adSuccessBean.getType();
                            int clickCnt = adSuccessBean.getClickCnt();
                            GameActionUpLoadUtil.submitAdAction(getContext(), "tishi_" + mStringTsScene, type, codeid, clickCnt);
                        }
                    }

                    // Nothing happens when the ad starts showing; isShowAd stays true until
                    // success or failure.
                    @Override
                    public void playShow(AdShowBean adShowBean) {

                    }

                    @Override
                    public void playFailed(AdErrorBean adErrorBean) {
                        isShowAd = false;
                        // isShowAd is reset first in every case; a toast appears only when an
                        // error bean is present and its code is not -1.
                        if(adErrorBean != null && adErrorBean.getErrorCode() != -1){
                            ToastUtils.showShortToast("广告加载失败");
                        }
                    }
                });
            }
        });

        ScrollView scrollView = view.findViewById(R.id.scrollview);
        // Adds overscroll bounce to the scroll view through the overscroll decorator library.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads a level: after the reset, when timu, answer and word are all non-empty, it decodes
     * them and the optional chuchu and jiexi into the text views, then posts the focus setup that
     * enables the game.
     */
    public void setLevelData(TiMuBean tiMuCurrentLevel) {
        // Everything is reset first, so a null or incomplete level shows nothing from the previous
        // one. Input and hints stay off until a complete level is set up.
        mTiMuCurrentLevel = null;
        mBooleanGameEnable = false;
        mTextTiMu.setText("");
        mTextChuChu.setText("");
        mLinearTiShiBtn.setVisibility(View.VISIBLE);
        mFrameTiShiArea.setVisibility(View.GONE);
        mTextTiShi.setText("");
        // The expected strings still hold the previous level here, so both text watchers run their
        // empty-box branches and reset both statuses to status_clear; clearing the strings first
        // would make the watchers return early and keep the old statuses.
        mEditTJZ1.setText("");
        mEditTJZ2.setText("");
        mStringAnswer = "";
        mStringWrod = "";
        // Refreshes the ad icon for the new level from TiLiUtil.
        setTiShiStatus();
        if(tiMuCurrentLevel == null){
            return;
        }

        String timu = tiMuCurrentLevel.getTimu();
        String answer = tiMuCurrentLevel.getAnswer();
        String word = tiMuCurrentLevel.getWord();
        // chuchu and jiexi are optional, but a missing timu, answer or word leaves the level
        // unloaded, with mTiMuCurrentLevel null and the game disabled.
        if(TextUtils.isEmpty(timu) || TextUtils.isEmpty(answer) || TextUtils.isEmpty(word)){
            return;
        }
        mTiMuCurrentLevel = tiMuCurrentLevel;
        // URLDecoder.decode turns percent escapes back into characters and '+' into spaces; the
        // one-argument form uses the platform default charset.
        String timuDecode = URLDecoder.decode(timu);
        mStringAnswer = URLDecoder.decode(answer);
        mStringWrod = URLDecoder.decode(word);

        String chuchu = tiMuCurrentLevel.getChuchu();
        String chuchuDecode = TextUtils.isEmpty(chuchu)?"":URLDecoder.decode(chuchu);
        mTextTiMu.setText(timuDecode);
        if(!TextUtils.isEmpty(chuchuDecode)){
            // The source line gets a dash prefix and stays empty when chuchu is missing.
            mTextChuChu.setText("——" + chuchuDecode);
        }

        String jiexi = tiMuCurrentLevel.getJiexi();
        String jiexiDecode = TextUtils.isEmpty(jiexi)?"":URLDecoder.decode(jiexi);
        // jiexi fills the hint panel now, but the panel stays hidden until the hint button opens
        // it.
        mTextTiShi.setText(jiexiDecode);

        // Default target for hideSoftKeyBoard before any box gains focus.
        mCurrentEdit = mEditTJZ1;
        // After 100 ms the focus request runs while mBooleanGameEnable is still false, so the
        // focus listeners skip it and both backgrounds are painted here directly; enabling the
        // game comes last.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mEditTJZ1 == null){
                    return;
                }
                mFrameTongJiaZi1.setBackgroundResource(R.mipmap.play_fontbg_putting);
                mFrameTongJiaZi2.setBackgroundResource(R.mipmap.play_fontbg_unput);
                mViewTongJiaZiForbidden1.setClickable(false);
                mViewTongJiaZiForbidden2.setClickable(false);
                mEditTJZ1.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                inputMethodManager.showSoftInput(mEditTJZ1, InputMethodManager.SHOW_IMPLICIT);
                mBooleanGameEnable = true;
            }
        }, 100);
    }

    /**
     * The ad icon is hidden when TiLiUtil reports an entry for mStringTsScene and shown otherwise,
     * marking whether the hint button will spend an entry or play an ad.
     */
    public void setTiShiStatus(){
        if(mImageTiShiAdIcon == null){
            return;
        }
        if(TiLiUtil.hasTili(getContext(), mStringTsScene)){
            mImageTiShiAdIcon.setVisibility(GONE);
        }else{
            mImageTiShiAdIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the keyboard through mCurrentEdit's window token; does nothing while mCurrentEdit is
     * null, which holds until setLevelData loads a complete level or a box gains focus with the
     * game enabled.
     */
    public void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null && mCurrentEdit != null){
            inputMethodManager.hideSoftInputFromWindow(mCurrentEdit.getWindowToken(),0);
        }
    }
}
