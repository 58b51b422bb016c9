/*
 * Runs one question screen whose game scene, tl scene and ts scene come from Intent extras. It
 * fetches one level at a time from the quiz server and hands it to the XztView. The view reports
 * back through IOnPassLevel. A pass posts the level to the server and, one second later, either
 * fetches the next level or shows the no-Tili float, while a wrong answer is stored locally. A
 * busy flag keeps level fetches from overlapping, and a stored Runnable lets fetching resume after
 * a payment screen returns success.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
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
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.XztView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

public class XztActivity extends BaseActivity implements IOnPassLevel {
    private FrameLayout mFrameFloat;
    private TextView mTextLevel;
    private XztView mViewXzt;
    private String mStringTlScene;
    private String mStringTsScene;
    private String mStringGameScene;
    /**
     * Continuation set when the float reports choice 1; onActivityResult runs it at most once
     * after a successful payment result and then clears it.
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * True while a level fetch is in flight; getNextLevelData returns early while it is set, so a
     * second trigger such as a late float button does not send a duplicate request.
     */
    private boolean mBooleanIsGetLevelData;
    private LinearLayout mLinearFinishPage;

    /**
     * Routes clicks from the back icon and from the finish page's back button to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Bound to the main looper so the delayed next-level step runs on the UI thread; finish
     * empties its queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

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

        // These three strings drive the request parameters, the TiLiUtil calls and the view's ts
        // scene below; if any one is empty the activity is finished.
        mStringGameScene = getIntent().getStringExtra("game_scene");
        mStringTlScene = getIntent().getStringExtra("tl_scene");
        mStringTsScene = getIntent().getStringExtra("ts_scene");

        if (TextUtils.isEmpty(mStringGameScene) || TextUtils.isEmpty(mStringTlScene) || TextUtils.isEmpty(mStringTsScene)) {
            finish();
        }

        findViewById(R.id.iv_back).setOnClickListener(mClickListener);

        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);
        mViewXzt = findViewById(R.id.view_xzt);
        // The view calls onPassLevel and onFailedLevel on this activity and is given the ts scene.
        mViewXzt.setiOnPassLevel(this);
        mViewXzt.setmStringTsScene(mStringTsScene);

        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        findViewById(R.id.tv_back_index).setOnClickListener(mClickListener);

        // The first level is requested as soon as the views are bound.
        getNextLevelData();
    }

    private void getNextLevelData() {
        if (mBooleanIsGetLevelData) {
            return;
        }
        mBooleanIsGetLevelData = true;
        HashMap<String, String> params = new HashMap<>();
        // Only "xc" and "sc" pick an action; any other scene sends the request with no action key.
        if ("xc".equals(mStringGameScene)) {
            params.put("action", "queryXcxzNext");
        } else if ("sc".equals(mStringGameScene)) {
            params.put("action", "queryScxzNext");
        }
        HttpUtil.getInstance().postFormRequest(this, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params,
                "", new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        // Cleared first, whatever the status or the body, so the next call can fetch
                        // again. The network failure path clears it too.
                        mBooleanIsGetLevelData = false;
                        TiMuBean bean = mGson.fromJson(result, TiMuBean.class);
                        // Status 0 carries a level: TiLiUtil.cutTili is called for the tl scene,
                        // then the question view replaces the finish page; a level of "7" shows as
                        // "7.".
                        if (bean.getStatus() == 0) {
                            TiLiUtil.cutTili(XztActivity.this, mStringTlScene);
                            mViewXzt.setVisibility(View.VISIBLE);
                            mLinearFinishPage.setVisibility(View.GONE);
                            String level = bean.getLv();
                            mTextLevel.setText(level + ".");
                            mViewXzt.setLevelData(bean);
                        } else if (bean.getStatus() == 100) {
                            mTextLevel.setText("");
                            mViewXzt.setVisibility(View.GONE);
                            mLinearFinishPage.setVisibility(View.VISIBLE);
                        } else {
                            // Any other status is passed, with the raw body, to the shared error
                            // handler.
                            RequestFailStausUtil.handlerRequestErrorStatus(XztActivity.this, result);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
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
        // A true result from mAntiShake.check drops the click.
        if (mAntiShake.check(view)) {
            return;
        }
        int clickId = view.getId();
        if (clickId == R.id.iv_back || clickId == R.id.tv_back_index) {
            finish();
        }
    }

    @Override
    public void onPassLevel(TiMuBean bean) {
        // With a null bean nothing is reported and no next level is fetched.
        if (bean == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        // The server is told which scene and level were passed; mtype reuses the game scene extra.
        params.put("mtype", mStringGameScene);
        params.put("level", bean.getLv());
        HttpUtil.getInstance().postFormRequest(this, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params,
                "", new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing status reads as -1 and goes to the error handler, as does any
                        // other non-zero value.
                        int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                        if (status == 0) {
                            // The next step waits 1000 ms on the main handler; finish removes it
                            // if the screen closes first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If Tili is left for the tl scene, the next level loads at
                                    // once; otherwise the float in mFrameFloat offers a choice
                                    // that it reports through args[0].
                                    if (TiLiUtil.hasTili(XztActivity.this, mStringTlScene)) {
                                        getNextLevelData();
                                    } else {
                                        FloatShowUtil.showNoTiliFloat(XztActivity.this, mStringTlScene, mFrameFloat, true, new IOnBtnClick() {
                                            @Override
                                            public void onClick(Object... args) {
                                                if (args != null && args.length >= 1) {
                                                    // args[0] is cast to int, so the float must pass an
                                                    // Integer there; 0 fetches now, 1 defers the fetch
                                                    // until a payment succeeds, and any other value does
                                                    // nothing.
                                                    int type = (int) args[0];
                                                    if (type == 0) {
                                                        getNextLevelData();
                                                    } else if (type == 1) {// 购买会员成功后再继续
                                                        setmRunnableAfterBuyVip(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                getNextLevelData();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        } else {
                            RequestFailStausUtil.handlerRequestErrorStatus(XztActivity.this, result);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        ToastUtils.showShortToast("请检查当前网络");
                    }
                });
    }

    /**
     * 答错题时回调
     */
    @Override
    public void onFailedLevel(final TiMuBean tiMuBean) {
        // The database write runs on a pool thread. The bean is tagged with the game scene and the
        // type "xz" before insertCtb is called.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (tiMuBean == null) {
                    return;
                }
                tiMuBean.setGameScene(mStringGameScene);
                tiMuBean.setTmtype("xz");
                DbService.getInstance(XztActivity.this).insertCtb(tiMuBean);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Dropping queued callbacks stops a pending delayed step from fetching or showing a float
        // after the activity finishes.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent == null) {
            return;
        }
        // Play resumes only with request code 1, RESULT_OK and a true paysuccess extra; for
        // example, a cancelled payment leaves the stored Runnable in place.
        if (1 == requestCode && RESULT_OK == resultCode) {
            boolean paysuccess = intent.getBooleanExtra("paysuccess",
                    false);
            // 支付成功后重新获取状态
            if (paysuccess) {
                if (mRunnableAfterBuyVip != null) {
                    // Cleared after running so that a later result cannot trigger a second fetch
                    // from the same choice.
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }

}
