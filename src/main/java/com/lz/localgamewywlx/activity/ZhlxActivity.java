/*
 * Runs the mixed practice screen. It fetches one level at a time from the quiz server and shows it
 * in whichever of three question views matches the level's tmtype. Its scenes are fixed strings:
 * "tl_zhlx" for TiLiUtil, "ts_zhlx" for each view, and "zhlx" when reporting progress or saving
 * wrong answers. Each view reports back through IOnPassLevel. A pass posts the level to the server
 * and, one second later, either fetches the next level or shows the no-Tili float, and a stored
 * Runnable resumes fetching after a successful payment result.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.lz.localgamewywlx.view.MjtkView;
import com.lz.localgamewywlx.view.TjzView;
import com.lz.localgamewywlx.view.XztView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 综合练习
 */

public class ZhlxActivity extends BaseActivity implements IOnPassLevel {
    /**
     * Container for the no-Tili float, which is shown when a pass leaves no Tili for "tl_zhlx".
     */
    private FrameLayout mFrameFloat;
    private TextView mTextLevel;
    /**
     * Continuation set when the float reports choice 1; onActivityResult runs it once after a paid
     * result and then clears it.
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * Busy flag for getNextLevelData: it is set before the request and cleared in both callbacks,
     * so overlapping triggers send only one request.
     */
    private boolean mBooleanIsGetLevelData;
    private LinearLayout mLinearFinishPage;
    /**
     * The three question views share one screen; after a level loads, at most one of them is
     * visible.
     */
    private TjzView mViewTjz;
    private XztView mViewXzt;
    private MjtkView mViewMjtk;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Main-looper handler for the one-second delay after a pass; finish empties it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhlx);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        findViewById(R.id.iv_back).setOnClickListener(mClickListener);

        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);
        // Every view reports to this activity and gets the same fixed ts scene, because one screen
        // serves all three question types.
        mViewTjz = findViewById(R.id.view_tjz);
        mViewTjz.setiOnPassLevel(this);
        mViewTjz.setmStringTsScene("ts_zhlx");

        mViewXzt = findViewById(R.id.view_xzt);
        mViewXzt.setiOnPassLevel(this);
        mViewXzt.setmStringTsScene("ts_zhlx");

        mViewMjtk = findViewById(R.id.view_mjtk);
        mViewMjtk.setiOnPassLevel(this);
        mViewMjtk.setmStringTsScene("ts_zhlx");

        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        findViewById(R.id.tv_back_index).setOnClickListener(mClickListener);

        // The first level is requested right after the views are wired.
        getNextLevelData();
    }

    private void getNextLevelData() {
        if (mBooleanIsGetLevelData) {
            return;
        }
        mBooleanIsGetLevelData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryZhlxNext");
        HttpUtil.getInstance().postFormRequest(this, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params,
                "", new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        // Cleared before parsing, so the flag is already reset if Gson throws on a
                        // malformed body.
                        mBooleanIsGetLevelData = false;
                        TiMuBean bean = mGson.fromJson(result, TiMuBean.class);
                        if (bean.getStatus() == 0) {
                            // A served level always calls cutTili for "tl_zhlx" before any view is
                            // chosen, even when the tmtype matches none of the views.
                            TiLiUtil.cutTili(ZhlxActivity.this, "tl_zhlx");
                            mLinearFinishPage.setVisibility(View.GONE);
                            String level = bean.getLv();
                            // A level of "12" shows as "12.".
                            mTextLevel.setText(level + ".");

                            // 当前只支持三种课型
                            String tmtype = bean.getTmtype();
                            // The view named by tmtype is shown and loaded, and the other two are
                            // hidden first.
                            if ("tjz".equals(tmtype)) {
                                mViewXzt.setVisibility(View.GONE);
                                mViewMjtk.setVisibility(View.GONE);
                                mViewTjz.setVisibility(View.VISIBLE);
                                mViewTjz.setLevelData(bean);
                            } else if ("mjtk".equals(tmtype)) {
                                mViewXzt.setVisibility(View.GONE);
                                mViewTjz.setVisibility(View.GONE);
                                mViewMjtk.setVisibility(View.VISIBLE);
                                mViewMjtk.setLevelData(bean);
                            } else if ("xz".equals(tmtype)) {
                                mViewMjtk.setVisibility(View.GONE);
                                mViewTjz.setVisibility(View.GONE);
                                mViewXzt.setVisibility(View.VISIBLE);
                                mViewXzt.setLevelData(bean);
                            } else {
                                mViewMjtk.setVisibility(View.GONE);
                                mViewTjz.setVisibility(View.GONE);
                                mViewXzt.setVisibility(View.GONE);
                            }
                        } else if (bean.getStatus() == 100) {
                            // Status 100 clears the label, hides every question view and shows the
                            // finish page.
                            mTextLevel.setText("");
                            mViewMjtk.setVisibility(View.GONE);
                            mViewTjz.setVisibility(View.GONE);
                            mViewXzt.setVisibility(View.GONE);
                            mLinearFinishPage.setVisibility(View.VISIBLE);
                        } else {
                            // Any other status goes to the shared error handler with the raw body.
                            RequestFailStausUtil.handlerRequestErrorStatus(ZhlxActivity.this, result);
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
        // Both the back icon and the finish page's button close the screen.
        if (clickId == R.id.iv_back || clickId == R.id.tv_back_index) {
            finish();
        }
    }

    @Override
    public void onPassLevel(TiMuBean bean) {
        if (bean == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        // Progress is always reported under "zhlx", whatever the tmtype of the passed level.
        params.put("mtype", "zhlx");
        params.put("level", bean.getLv());
        HttpUtil.getInstance().postFormRequest(this, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params,
                "", new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing status reads as -1 and is handled as an error, like any other
                        // non-zero value.
                        int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                        if (status == 0) {
                            // Waits 1000 ms before moving on; if the activity finishes meanwhile,
                            // finish removes this callback.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If Tili is left for "tl_zhlx", the next level loads;
                                    // otherwise the float asks the user and reports the choice
                                    // through args.
                                    if (TiLiUtil.hasTili(ZhlxActivity.this, "tl_zhlx")) {
                                        getNextLevelData();
                                    } else {
                                        FloatShowUtil.showNoTiliFloat(ZhlxActivity.this, "tl_zhlx", mFrameFloat, true, new IOnBtnClick() {
                                            @Override
                                            public void onClick(Object... args) {
                                                if (args != null && args.length >= 1) {
                                                    // args[0] must be an Integer for this cast; 0
                                                    // fetches at once, 1 waits for a paid result in
                                                    // onActivityResult, and other values do nothing.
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
                            RequestFailStausUtil.handlerRequestErrorStatus(ZhlxActivity.this, result);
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
        // The wrong answer is saved on a pool thread, which keeps the database write off the UI
        // thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (tiMuBean == null) {
                    return;
                }
                // Only the scene is overwritten with "zhlx"; tmtype keeps whatever value the bean
                // arrived with, unlike a fixed type.
                tiMuBean.setGameScene("zhlx");
                // tmtype不修改
                DbService.getInstance(ZhlxActivity.this).insertCtb(tiMuBean);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Clears any pending delayed step so that no fetch or float follows a closed screen.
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
        // A result without an Intent is ignored, and the stored Runnable is kept for a later
        // result.
        if (intent == null) {
            return;
        }
        // Request code 1, RESULT_OK and a true paysuccess extra are all required; for example,
        // RESULT_CANCELED leaves the continuation unrun.
        if (1 == requestCode && RESULT_OK == resultCode) {
            boolean paysuccess = intent.getBooleanExtra("paysuccess",
                    false);
            // 支付成功后重新获取状态
            if (paysuccess) {
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    // Nulled after one run so that the same choice cannot fetch twice.
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }

}
