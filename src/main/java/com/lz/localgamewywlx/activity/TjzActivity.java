/*
 * Runs a level-by-level quiz screen. It fetches the next level from the server, hands it to the
 * embedded TjzView, and receives pass and fail events back through IOnPassLevel. A passed level is
 * reported to the server. One second later the next level loads if the "tl_tjz" stamina check
 * allows it; otherwise a no-stamina float is shown, and its choice may hold the load until a VIP
 * purchase result returns through onActivityResult. A failed level is written to the local
 * database on a pool thread. A status of 100 from the next-level query switches the screen to the
 * finish page.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.SoftHideKeyBoardUtil;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.TjzView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class TjzActivity extends BaseActivity implements IOnPassLevel {

    /**
     * Deferred action that runs once a result with request code 1, RESULT_OK and paysuccess=true
     * comes back; it holds at most one action and is cleared after it runs.
     */
    private Runnable mRunnableAfterBuyVip;
    private LinearLayout mLinearFinishPage;
    private TjzView mViewTjz;
    /**
     * True while a next-level request is in flight, so repeated calls to getNextLevelData are
     * ignored until the reply or failure callback clears it.
     */
    private boolean mBooleanIsGetLevelData;
    /**
     * Main-looper handler for the delayed next-level step; its pending callbacks are dropped in
     * finish.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mFrameFloat;
    private TextView mTextLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tjz);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        SoftHideKeyBoardUtil.assistActivity(this, null);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);

        mViewTjz = findViewById(R.id.view_tjz);
        // Registers this activity as the receiver of the view's pass and fail events, which drive
        // onPassLevel and onFailedLevel.
        mViewTjz.setiOnPassLevel(this);
        mViewTjz.setmStringTsScene("ts_tjz");
        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        TextView tvGobackIndex = findViewById(R.id.tv_back_index);
        tvGobackIndex.setOnClickListener(mClickListener);

        // Loads the first level at once; later levels are loaded from onPassLevel.
        getNextLevelData();
    }

    /**
     * Requests the next level with action queryTjzNext. The reply status decides the screen: 0
     * spends stamina and shows the level, 100 shows the finish page, and any other value goes to
     * the shared error handler.
     */
    private void getNextLevelData() {
        if (mBooleanIsGetLevelData) {//类似防抖动
            return;
        }
        mBooleanIsGetLevelData = true;

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "queryTjzNext");
        HttpUtil.getInstance().postFormRequest(TjzActivity.this, "https://app.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared as soon as the reply arrives, whatever the status was.
                mBooleanIsGetLevelData = false;
                // The whole reply is mapped onto TiMuBean with the base class's mGson, and the
                // same bean is later handed to the view as the level data.
                TiMuBean tiMuBean = mGson.fromJson(result, TiMuBean.class);
                if (tiMuBean.getStatus() == 0) {

                    // Stamina is deducted only once a level has actually been delivered, not when
                    // the request is sent.
                    TiLiUtil.cutTili(TjzActivity.this, "tl_tjz");

                    mViewTjz.setVisibility(View.VISIBLE);
                    mLinearFinishPage.setVisibility(View.GONE);

                    String level = tiMuBean.getLv();
                    // Shows the level followed by a dot, e.g. lv "12" displays as "12.".
                    mTextLevel.setText(level + ".");

                    mViewTjz.setLevelData(tiMuBean);


                } else if (tiMuBean.getStatus() == 100) {
                    // Status 100 ends the sequence: the level label is cleared and the quiz view
                    // is hidden in favour of the finish page.
                    mTextLevel.setText("");
                    mViewTjz.setVisibility(View.GONE);
                    mLinearFinishPage.setVisibility(View.VISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(TjzActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Clearing the flag on failure as well lets a later call send a new request;
                // without it every following load would be ignored.
                mBooleanIsGetLevelData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        versionCheck();
    }

    private void onPageViewClick(View view) {
        // Clicks that mAntiShake.check reports as too close together are dropped.
        if (mAntiShake.check(view)) {//click anti-shake
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back_index:
                // The back icon and the finish page's return button both just close this screen.
                this.finish();
                break;
        }
    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    @Override
    public void onPassLevel(TiMuBean tiMuBean) {

        if (tiMuBean == null) {
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "updateUserLevel");
        params.put("mtype", "tjz");
        params.put("level", tiMuBean.getLv());
        HttpUtil.getInstance().postFormRequest(TjzActivity.this, "https://app.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Status defaults to -1, so a reply without a status field falls into the error
                // branch.
                int status = JsonUtil.getIntInJson(new JSONObject(result), "status", -1);
                if (status == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stamina is checked when the delayed task runs, not when the reply
                            // arrived.
                            if (TiLiUtil.hasTili(TjzActivity.this, "tl_tjz")) {
                                getNextLevelData();
                            } else {
                                FloatShowUtil.showNoTiliFloat(TjzActivity.this, "tl_tjz", mFrameFloat, true, new IOnBtnClick() {
                                    @Override
                                    public void onClick(Object... object) {
                                        if (object == null || object.length < 1) {
                                            return;
                                        }
                                        // The float reports its choice as the first argument: 0
                                        // loads the next level at once, 1 holds the load until a
                                        // successful VIP purchase, and other values do nothing.
                                        int status = (int) object[0];
                                        if (status == 0) {
                                            getNextLevelData();
                                        } else if (status == 1) {//vip
                                            setmRunnableAfterBuyVip(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getNextLevelData();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }, 1000);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(TjzActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    @Override
    public void onFailedLevel(final TiMuBean tiMuBean) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (tiMuBean == null) {
                    return;
                }
                tiMuBean.setGameScene("tjz");
                tiMuBean.setTmtype("tjz");

                DbService.getInstance(TjzActivity.this).insertCtb(tiMuBean);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            // Removing all callbacks cancels a pending one-second next-level task, so it cannot
            // load data or show a float after the screen starts closing.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = runnableAfterBuyVip;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Only request code 1 with RESULT_OK and a true paysuccess extra runs the deferred action;
        // it is then set to null so the same action cannot run twice.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            boolean paySuccess = data.getBooleanExtra("paysuccess", false);
            if (paySuccess) {
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();

                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
