/*
 * Runs a sequence of questions fetched for one word. initView reads the "word" and "mtype" extras,
 * binds the views and calls getAllLevelData. That method posts a "queryXcxzByWord" request and
 * parses the "items" array into TiMuBean objects. Progress is stored in SharedPreferences under
 * the key mtype + word, as the index of the last passed question, so a later visit resumes one
 * past it. setLevelData shows the current question in the XztView, or the finish page once the
 * index runs past the list. The XztView reports a pass through onPassLevel, which saves the index
 * and advances after one second on a Handler that finish() clears.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.view.XztView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc: 专题闯关
 */
public class ZhuanTiActivity extends BaseActivity implements IOnPassLevel {

    private List<TiMuBean> mListAllTimu;//所有题目
    /**
     * Index into mListAllTimu. It can reach the list size, which setLevelData treats as the end of
     * the run.
     */
    private int mIntCurrentTmPosition;//当前题目索引
    private TextView mTextLevel;//关卡
    private XztView mViewXzt;//每个关卡布局
    private LinearLayout mLinearFinishPage;//完成页面

    private String mStringWord;
    private String mStringMtype;
    /**
     * Blocks a second request while one is in flight. Both callbacks reset it.
     */
    private boolean mBooleanIsGetLevelData;

    /**
     * Pending action run once after a successful VIP purchase result, then cleared.
     */
    private Runnable mRunnableAfterBuyVip;//购买vip后回调

    /**
     * Uses the main looper, so the delayed advance in onPassLevel runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xzt);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        mStringWord = getIntent().getStringExtra("word");
        mStringMtype = getIntent().getStringExtra("mtype");
        // With no word the activity finishes, but initView keeps going. getAllLevelData then
        // returns at its own empty-word check, so no request is sent.
        if (TextUtils.isEmpty(mStringWord)) {
            finish();
        }
        mTextLevel = findViewById(R.id.tv_level);
        mViewXzt = findViewById(R.id.view_xzt);
        // Registers this activity so the view's pass and fail results reach onPassLevel and
        // onFailedLevel.
        mViewXzt.setiOnPassLevel(this);
        mViewXzt.setmStringTsScene("ts_xc_zt");
        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        findViewById(R.id.tv_back_index).setOnClickListener(mClickListener);
        getAllLevelData();
    }

    /**
     * 获取关卡数据
     */
    private void getAllLevelData() {
        if (mBooleanIsGetLevelData || TextUtils.isEmpty(mStringWord)) {
            return;
        }
        mBooleanIsGetLevelData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryXcxzByWord");
        params.put("word", mStringWord);
        HttpUtil.getInstance().postFormRequest(this, "https://service.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // The flag is cleared first, so a later call can request again whatever the reply
                // holds.
                mBooleanIsGetLevelData = false;
                JSONObject jsonObject = new JSONObject(data);
                // A missing "status" defaults to -1 and goes to the error-status handler.
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    //获取成功
                    TiLiUtil.cutTili(ZhuanTiActivity.this, "tl_xc_zt");
                    JSONArray jsonArray = JsonUtil.getJSONArrayInJson(jsonObject, "items");
                    // A missing or empty "items" array leaves the screen as it was, with no
                    // question and no finish page.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mListAllTimu = mGson.fromJson(jsonArray.toString(), new TypeToken<List<TiMuBean>>() {
                        }.getType());
                        int currentTmPosition = SharedPreferencesUtil.getInstance(ZhuanTiActivity.this).getZhuanTiLevel(mStringMtype + mStringWord);
                        // -1 means no saved progress, or progress reset after a completed run, so
                        // play starts at the first question.
                        if (currentTmPosition == -1) {
                            mIntCurrentTmPosition = 0;
                        } else {
                            //上次答题的最后一题
                            if (currentTmPosition >= mListAllTimu.size() - 1) {
                                mIntCurrentTmPosition = 0;
                                SharedPreferencesUtil.getInstance(ZhuanTiActivity.this).setZhuanTiLevel(mStringMtype + mStringWord, -1);
                            } else {
                                mIntCurrentTmPosition = currentTmPosition + 1;
                            }
                        }
                        setLevelData();
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ZhuanTiActivity.this, data);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsGetLevelData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    private void setLevelData() {
        // An empty list, or an index at or past the size after the last pass, blanks the level
        // label and shows the finish page.
        if (mListAllTimu == null || mListAllTimu.size() <= 0 || mIntCurrentTmPosition >= mListAllTimu.size()) {
            mTextLevel.setText("");
            mViewXzt.setVisibility(View.GONE);
            mLinearFinishPage.setVisibility(View.VISIBLE);
            return;
        }
        TiMuBean timuBean = mListAllTimu.get(mIntCurrentTmPosition);
        mViewXzt.setVisibility(View.VISIBLE);
        mLinearFinishPage.setVisibility(View.GONE);
        // The label is one-based, so index 0 shows "1.".
        mTextLevel.setText(mIntCurrentTmPosition + 1 + ".");
        mViewXzt.setLevelData(timuBean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the inherited versionCheck on every resume, not only on first creation.
        versionCheck();
    }

    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
            // The back icon and the finish page's button both close the screen.
            case R.id.tv_back_index:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onPassLevel(TiMuBean tiMuBean) {
        if (tiMuBean == null) {
            return;
        }
        // The just-passed index is saved before the delay, so leaving during that second still
        // resumes after this question.
        SharedPreferencesUtil.getInstance(this).setZhuanTiLevel(mStringMtype + mStringWord, mIntCurrentTmPosition);
        // After one second the index is incremented. After the last question it equals the size,
        // and setLevelData shows the finish page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIntCurrentTmPosition++;
                setLevelData();
            }
        }, 1000);
    }

    @Override
    public void onFailedLevel(TiMuBean tiMuBean) {

    }

    @Override
    public void finish() {
        super.finish();
        // Dropping queued callbacks stops a pending advance from running after the screen has
        // closed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent data is ignored.
        if (data == null) {
            return;
        }
        // For request code 1 with RESULT_OK, a true "paysuccess" extra runs the pending runnable
        // once. The runnable is then nulled, so a repeated result does not run it again.
        if (1 == requestCode && RESULT_OK == resultCode) {
            //开通VIP回来
            boolean boolPaySuccess = data.getBooleanExtra("paysuccess", false);
            if (boolPaySuccess) {
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
