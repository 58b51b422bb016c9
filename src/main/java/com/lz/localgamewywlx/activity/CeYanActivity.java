/*
 * Runs a quiz for one article. It loads the article's questions over HTTP using the "aid" extra
 * and shows them one at a time in a choice view or a fill-in view. After the last one it shows a
 * summary page with the number right and a list of every question. getLevelData resets the state
 * and loads the list, and setLevelData advances one question per call, both after the load and one
 * second after each answer is reported through the views' IOnPassLevel callbacks. From the
 * summary, a list row or the previous/next buttons open showHistoryTm to review answered
 * questions, and retaking the quiz depends on the "tl_cy" stamina that showEndPage deducts.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.CyEndPageAdapter;
import com.lz.localgamewywlx.bean.CeYanBean;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.view.CYWztkView;
import com.lz.localgamewywlx.view.CYXztView;
import com.lz.localgamewywlx.view.FitSizeTextView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

/**
 * 测验页面
 * */
public class CeYanActivity extends BaseActivity implements IOnPassLevel,MultiItemTypeAdapter.OnItemClickListener{
    private FrameLayout mFrameFloat;
    private TextView mTextTitle;
    private LinearLayout mLinearContentPage;
    private LinearLayout mLinearEndPage;
    private LinearLayout mLinearBottomBtns;
    private FitSizeTextView mTextLastTm;
    private FitSizeTextView mTextNextTm;
    private TextView mTextCurrentLevel;
    private TextView mTextTotalLevel;
    private TextView mTextLevelDes;
    /**
     * Shows questions whose tmtype is "xz", and reports each answer back through onPassLevel or
     * onFailedLevel.
     */
    private CYXztView mViewXzt;
    /**
     * Shows questions whose tmtype is "tk", with the same callback contract as mViewXzt.
     */
    private CYWztkView mViewTkt;
    private TextView mTextEndPageTotalCnt;
    private TextView mTextEndPageRightCnt;

    private RecyclerView mRecyclerView;
    private CyEndPageAdapter mAdapter;
    /**
     * A single listener is shared by the back, retake, previous and next buttons, and routes every
     * click into onPageViewClick.
     */
    private CustClickListener mClickListener=new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    /**
     * True while a question request is in flight, so a repeated retake tap does not start a second
     * load; both callbacks clear it.
     */
    private boolean mBooleanIsGetData;
    private String mStringAid;
    private String mStringTitle;
    /**
     * The adapter holds this same list instance, so the code only clears and refills it and never
     * replaces it, keeping the summary list in sync after notifyDataSetChanged.
     */
    private List<TiMuBean> mListTiMus = new ArrayList<>();
    /**
     * Index of the question being answered. It starts at -1 so that the first increment in
     * setLevelData yields 0, and it equals the list size once the summary page is shown.
     */
    private int mIntCurrentTmIndex = -1;
    /**
     * Bound to the main looper so the delayed advance after an answer runs on the UI thread.
     */
    private Handler mHandler  = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceyan);

        initView();
    }

    private void initView(){
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        mStringAid = getIntent().getStringExtra("aid");
        mStringTitle = getIntent().getStringExtra("title");
        // finish() does not stop the rest of initView from running, which is why getLevelData
        // checks the aid again before sending a request.
        if(TextUtils.isEmpty(mStringAid)){
            finish();
        }

        mFrameFloat = findViewById(R.id.fl_float);
        mTextTitle = findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(mStringTitle)){
            // The title extra arrives URL-encoded, and it is decoded before the suffix is
            // appended.
            mTextTitle.setText(URLDecoder.decode(mStringTitle)+"测试");
        }
        mLinearContentPage = findViewById(R.id.ll_content_page);
        mLinearEndPage = findViewById(R.id.ll_end_page);
        mLinearContentPage.setVisibility(View.VISIBLE);
        mLinearEndPage.setVisibility(View.GONE);

        mTextCurrentLevel = findViewById(R.id.tv_current_level);
        mTextTotalLevel = findViewById(R.id.tv_total_level);
        mTextLevelDes = findViewById(R.id.tv_level_des);
        mViewXzt = findViewById(R.id.view_cy_xzt);
        mViewXzt.setiOnPassLevel(this);
        mViewTkt = findViewById(R.id.view_cy_tkt);
        mViewTkt.setiOnPassLevel(this);

        mTextEndPageTotalCnt = findViewById(R.id.tv_end_page_total_cnt);
        mTextEndPageRightCnt = findViewById(R.id.tv_end_page_right_cnt);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mListTiMus itself, so the summary rows mirror the question list and
        // its isAnswerRight flags.
        mAdapter = new CyEndPageAdapter(this,R.layout.item_cy_end,mListTiMus);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        findViewById(R.id.tv_end_page_again).setOnClickListener(mClickListener);

        mLinearBottomBtns = findViewById(R.id.ll_bottom_btns);
        // The previous/next bar exists only in review mode; showHistoryTm shows it and sets each
        // button's clickability.
        mLinearBottomBtns.setVisibility(View.GONE);
        mTextLastTm = findViewById(R.id.tv_last_tm);
        mTextNextTm = findViewById(R.id.tv_next_tm);
        mTextLastTm.setOnClickListener(mClickListener);
        mTextNextTm.setOnClickListener(mClickListener);
        mTextLastTm.setClickable(false);
        mTextNextTm.setClickable(false);
        getLevelData();
    }

    private void getLevelData(){
        //没有aid或请求进行中时不重复请求
        if(TextUtils.isEmpty(mStringAid)
                || mBooleanIsGetData){
            return;
        }
        // The flag is set before the request is sent and cleared in both callbacks, including the
        // non-zero status path.
        mBooleanIsGetData = true;
        mTextTitle.setVisibility(View.VISIBLE);
        // These steps reset the quiz for a retake: the list is emptied, the adapter is refreshed
        // so the summary shows no stale rows, and the index goes back to -1.
        mListTiMus.clear();
        mAdapter.notifyDataSetChanged();
        mIntCurrentTmIndex = -1;
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("action","queryArticleCeyan");
        paramsMap.put("aid",mStringAid);

        HttpUtil.getInstance().postFormRequest(this, "https://app.example//miniapp/wyw/wyw.ashx", paramsMap, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception{
                mBooleanIsGetData =  false;
                CeYanBean bean = mGson.fromJson(result,CeYanBean.class);
                // Status 0 means success; any other status is handed to RequestFailStausUtil along
                // with the raw response.
                if(bean.getStatus() == 0){
                    List<TiMuBean> muBeanList = bean.getItems();
                    if(muBeanList != null){
                        // When items is null the list stays empty, and setLevelData then shows the
                        // blank state.
                        mListTiMus.addAll(muBeanList);
                    }
                    setLevelData();
                }else{
                    RequestFailStausUtil.handlerRequestErrorStatus(CeYanActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request,IOException e){
                ToastUtils.showShortToast("请检查当前网络");
                mBooleanIsGetData =  false;
            }
        });
    }

    /**
     * Each call moves forward exactly one question, or shows the summary once the index passes the
     * last question.
     */
    private void setLevelData(){
        mLinearContentPage.setVisibility(View.VISIBLE);
        mLinearEndPage.setVisibility(View.GONE);
        mLinearBottomBtns.setVisibility(View.GONE);
        // With no questions, both views are hidden, the header is cleared and the index is not
        // advanced.
        if(mListTiMus == null || mListTiMus.size() <= 0){
            mViewXzt.setVisibility(View.GONE);
            mViewTkt.setVisibility(View.GONE);
            mTextCurrentLevel.setText("");
            mTextTotalLevel.setText("");
            mTextLevelDes.setText("");
            return;
        }
        mIntCurrentTmIndex++;
        // For example, with 5 questions, answering index 4 leads to a call that raises the index
        // to 5, and 5 >= 5 shows the end page.
        if(mIntCurrentTmIndex >= mListTiMus.size()){
            showEndPage();
        }else{
            // The header is 1-based: index 0 shows "1" and "/5", and the previous/next handlers
            // later parse this number back.
            mTextCurrentLevel.setText(""+(mIntCurrentTmIndex+1));
            mTextTotalLevel.setText("/"+mListTiMus.size());
            TiMuBean bean = mListTiMus.get(mIntCurrentTmIndex);
            String tmType = bean.getTmtype();
            if("xz".equals(tmType)){
                mTextLevelDes.setText("字词解释");
                mViewTkt.setVisibility(View.GONE);
                mViewXzt.setVisibility(View.VISIBLE);
                mViewXzt.setLevelData(bean);
            }else if("tk".equals(tmType)){
                mTextLevelDes.setText("文章填空");
                mViewXzt.setVisibility(View.GONE);
                mViewTkt.setVisibility(View.VISIBLE);
                mViewTkt.setLevelData(bean);
            }
        }
    }

    //展示测验完成的页面
    private void showEndPage(){
        //完成了，消耗一下体力
        TiLiUtil.cutTili(this,"tl_cy");
        mTextTitle.setVisibility(View.INVISIBLE);
        mTextCurrentLevel.setText("");
        mTextTotalLevel.setText("");
        mTextLevelDes.setText("");
        mLinearEndPage.setVisibility(View.VISIBLE);
        mLinearContentPage.setVisibility(View.GONE);
        mLinearBottomBtns.setVisibility(View.GONE);
        mTextEndPageTotalCnt.setText(""+mListTiMus.size());
        // The right count comes from the isAnswerRight flags that onPassLevel and onFailedLevel
        // set on each bean.
        int rightCnt = 0;
        for (TiMuBean bean:mListTiMus) {
            if(bean.isAnswerRight()){
                rightCnt++;
            }
        }
        mTextEndPageRightCnt.setText(""+rightCnt);
        mAdapter.notifyDataSetChanged();
        // Returns the summary list to its first row on each completion.
        mRecyclerView.scrollToPosition(0);
    }
    private void onPageViewClick(View v){
        // When mAntiShake.check returns true, the click is ignored.
        if(mAntiShake.check(v)){
            return;
        }
        int id = v.getId();
        if(id == R.id.iv_back){
            // The bottom bar is visible only while reviewing. In that case back returns to the
            // summary page with the same visibility as showEndPage, without recounting or
            // deducting stamina, and only otherwise closes the screen.
            if(mLinearBottomBtns != null && mLinearBottomBtns.getVisibility() == View.VISIBLE){
                mTextTitle.setVisibility(View.INVISIBLE);
                mTextCurrentLevel.setText("");
                mTextTotalLevel.setText("");
                mTextLevelDes.setText("");
                mLinearEndPage.setVisibility(View.VISIBLE);
                mLinearContentPage.setVisibility(View.GONE);
                mLinearBottomBtns.setVisibility(View.GONE);
                return;
            }
            finish();
        }else if(id == R.id.tv_end_page_again){
            // With stamina left the quiz reloads at once. Otherwise a float offers options: option
            // 0 reloads directly, and option 1 stores a reload to run after a successful purchase
            // result in onActivityResult.
            if(TiLiUtil.hasTili(CeYanActivity.this,"tl_cy")){
                getLevelData();
            }else{
                FloatShowUtil.showNoTiliFloat(this, "tl_cy", mFrameFloat, false, new IOnBtnClick() {
                    @Override
                    public void onClick(Object... values) {
                        if(values != null && values.length >= 1){
                            int index = (int)values[0];
                            if(index == 0){
                                getLevelData();
                            }else if(index == 1){
                                setmRunnableAfterBuyVip(new Runnable() {
                                    @Override
                                    public void run() {
                                        getLevelData();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }else if(id == R.id.tv_last_tm){
            // The current question number is read back from the 1-based header text, and an empty
            // header means no question is displayed.
            String current = mTextCurrentLevel.getText().toString();
            if(TextUtils.isEmpty(current)){
                return;
            }
            int currentTag = Integer.parseInt(current);
            //显示的序号从1开始，上一题的下标为序号减2
            currentTag--;
            currentTag--;
            if(currentTag < 0){
                return;
            }
            showHistoryTm(currentTag);
        }else if(id == R.id.tv_next_tm){
            String current = mTextCurrentLevel.getText().toString();
            if(TextUtils.isEmpty(current)){
                return;
            }
            // A header of n is index n-1, so n itself is the index of the next question; for
            // example, "3" opens index 3, and n >= size means the last question is already shown.
            int currentTag = Integer.parseInt(current);
            if(currentTag >= mListTiMus.size()){
                return;
            }
            showHistoryTm(currentTag);
        }
    }

    @Override
    public void onPassLevel(TiMuBean bean) {
        // The answer is recorded on the bean, and the next question follows after 1000 ms through
        // setLevelData.
        bean.setAnswerRight(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLevelData();
            }
        },1000);
    }

    @Override
    public void onFailedLevel(TiMuBean bean) {
        // A wrong answer takes the same one-second advance, recorded as false for the summary's
        // right count.
        bean.setAnswerRight(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLevelData();
            }
        },1000);
    }

    /**
     * 点击作答历史，回看题目页面
     * */
    private void showHistoryTm(int index){
        // Out-of-range indexes are ignored; negative values are already filtered out by the
        // previous-button handler.
        if(mListTiMus == null || index >= mListTiMus.size()){
            return;
        }
        mTextTitle.setVisibility(View.VISIBLE);
        mLinearEndPage.setVisibility(View.GONE);
        mLinearContentPage.setVisibility(View.VISIBLE);
        mLinearBottomBtns.setVisibility(View.VISIBLE);
        // Greys out and disables the previous button on the first question, and the next button on
        // the last one; otherwise both use the active colours.
        if(index == 0){
            mTextLastTm.setTextColor(Color.parseColor("#cdd0db"));
            mTextLastTm.setBackgroundColor(Color.parseColor("#abb0c3"));
            mTextLastTm.setClickable(false);
        }else{
            mTextLastTm.setTextColor(Color.parseColor("#ffffff"));
            mTextLastTm.setBackgroundColor(Color.parseColor("#37446e"));
            mTextLastTm.setClickable(true);
        }
        if(index >= mListTiMus.size()-1){
            mTextNextTm.setTextColor(Color.parseColor("#cdd0db"));
            mTextNextTm.setBackgroundColor(Color.parseColor("#abb0c3"));
            mTextNextTm.setClickable(false);
        }else{
            mTextNextTm.setTextColor(Color.parseColor("#ffffff"));
            mTextNextTm.setBackgroundColor(Color.parseColor("#37446e"));
            mTextNextTm.setClickable(true);
        }

        // Review mode writes the same 1-based header that the previous/next handlers parse.
        mTextCurrentLevel.setText(""+(index+1));
        mTextTotalLevel.setText("/"+mListTiMus.size());
        TiMuBean bean = mListTiMus.get(index);
        String tmType = bean.getTmtype();
        if("xz".equals(tmType)){
            mTextLevelDes.setText("字词解释");
            mViewTkt.setVisibility(View.GONE);
            mViewXzt.setVisibility(View.VISIBLE);
            // Uses setHistoryAnswerLevelData instead of setLevelData, so the view shows the
            // question in its answered state.
            mViewXzt.setHistoryAnswerLevelData(bean);
        }else if("tk".equals(tmType)){
            mTextLevelDes.setText("文章填空");
            mViewXzt.setVisibility(View.GONE);
            mViewTkt.setVisibility(View.VISIBLE);
            mViewTkt.setHistoryAnswerLevelData(bean);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int index) {
        // Adapter positions match indexes in mListTiMus because the adapter holds that same list.
        showHistoryTm(index);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    //开通vip成功后要执行的操作
    private Runnable mRunnableAfterBuyVip;
    /**
     * Holds one action to run after a successful purchase; a later call replaces any earlier one.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * vip开通成功，执行Runnable
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, so a purchase screen closed without an Intent never
        // runs the stored action.
        if(data == null){
            return;
        }
        // The stored action runs only for request code 1, RESULT_OK and a true "paysuccess" extra.
        if(1 == requestCode
                && Activity.RESULT_OK == resultCode){
            boolean booleanPaySuccess = data.getBooleanExtra("paysuccess",false);
            if(booleanPaySuccess){
                if(mRunnableAfterBuyVip != null){
                    mRunnableAfterBuyVip.run();
                    // The action is cleared after it runs, so a later successful result does not
                    // reload the quiz a second time.
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
