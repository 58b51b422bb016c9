/*
 * Runs a level-by-level quiz mode. It reads the mode code from the "mtype" extra, fetches one
 * level at a time from the server and shows it in one of three question views, chosen by the
 * question type the server returns. When a view reports a pass, onPassLevel decides whether to
 * save progress and whether a VIP or unlock float must come first, then loads the next level. All
 * requests go to one endpoint, and two busy flags drop a second level query or progress upload
 * while one is pending. A VIP purchase comes back through onActivityResult, which runs once the
 * action stored earlier with setmRunnableAfterBuyVip.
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
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.interfac.IOnSuccess;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.LockUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.UserAccountUtil;
import com.lz.localgamewywlx.view.MjtkViewFillText;
import com.lz.localgamewywlx.view.TjzView;
import com.lz.localgamewywlx.view.XztView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 闯关模式
 */
public class ChuangGuanModeActivity extends BaseActivity implements IOnPassLevel {

    /**
     * Shared listener for the back arrow, the level-list button and the finish page's home button;
     * each click is handed to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    /**
     * Last level response from the server; null until the first query answers, and read by the
     * level picker.
     */
    private TiMuBean mTiMuBean;
    /**
     * True while a level query is pending; getLevelData returns at once while it is set, and both
     * request callbacks clear it.
     */
    private boolean mBooleanIsGetLevelData;
    private TextView mTextLevel;
    private TjzView mViewTjz;
    private MjtkViewFillText mViewMjtk;
    private FrameLayout mFrameFloat;
    private LinearLayout mLinearFinishPage;
    private XztView mViewXzt;
    /**
     * True while a progress upload is pending; works like mBooleanIsGetLevelData but for
     * upDateUserLevel.
     */
    private boolean mBooleanIsUploadLevel;
    /**
     * Mode code from the intent; it picks the query action, the tip scene and the unlock scene.
     */
    private String mStringMtype;

    /**
     * Action to run once after a payment succeeds; stored before the purchase screen opens and
     * cleared after it runs.
     */
    private Runnable mRunnableAfterBuyVip;
    /**
     * Main-looper handler for the one-second delays; finish removes anything still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuangguan);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        versionCheck();
    }

    /**
     * A pass is on the latest level when lv equals user_level, e.g. lv "5" and user_level "5";
     * then the next level is "6". Replaying an older level (lv "3", user_level "5") saves nothing
     * and loads level 4 after one second. On the latest level with no gate, progress is saved
     * first and level 6 loads one second later. If the next level needs VIP or unlocking and the
     * player has no VIP, a float is shown instead.
     */
    @Override
    public void onPassLevel(TiMuBean bean) {
        boolean isZuiXinLevel = false;
        if (!TextUtils.isEmpty(bean.getLv()) && bean.getLv().equals(bean.getUser_level())) {
            isZuiXinLevel = true;
        }
        boolean nextLevelShowMustVipFloat = "1".equals(bean.getNext_level_must_vip()) && !UserAccountUtil.canUseVip(this);
        boolean nextLevelShowUnlockFloat = "1".equals(bean.getNext_level_need_unlock()) && !UserAccountUtil.canUseVip(this);
        // lv must be a decimal integer string, or parseInt throws here before any branch runs.
        String nextLevel = (Integer.parseInt(bean.getLv()) + 1) + "";
        if (!isZuiXinLevel || nextLevelShowMustVipFloat || nextLevelShowUnlockFloat) {
            // Final copies let the delayed Runnable read the flags.
            final boolean finalNextLevelShowUnlockFloat = nextLevelShowUnlockFloat;
            final boolean finalIsZuiXinLevel = isZuiXinLevel;
            final boolean finalNextLevelShowMustVipFloat = nextLevelShowMustVipFloat;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The gate flags matter only on the latest level; a replayed level with gates
                    // set falls to the plain load in the else branch.
                    if (finalIsZuiXinLevel && finalNextLevelShowMustVipFloat) {
                        FloatShowUtil.showVipUnlockFloat(ChuangGuanModeActivity.this, mFrameFloat, new IOnBtnClick() {
                            @Override
                            public void onClick(Object... object) {
                                if (object != null && object.length > 0) {
                                    int index = (int) object[0];
                                    // Index 0 is the buy button. The purchase screen opens through
                                    // ClickUtil with method "czVip", and any other index does
                                    // nothing here.
                                    if (index == 0) {
                                        // Stored before the purchase screen opens, so
                                        // onActivityResult can close the float, save progress and
                                        // load the next level once payment is reported.
                                        setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFrameFloat.setVisibility(View.GONE);
                                                mFrameFloat.removeAllViews();
                                                upDateUserLevel(new IOnSuccess() {
                                                    @Override
                                                    public void onSuccess() {
                                                        getLevelData(nextLevel);
                                                    }
                                                }, bean);
                                            }
                                        });
                                        ClickBean httpBean = new ClickBean();
                                        httpBean.setMethod("czVip");
                                        ClickUtil.click(ChuangGuanModeActivity.this, httpBean);
                                    }
                                }
                            }
                        });
                    } else if (finalIsZuiXinLevel && finalNextLevelShowUnlockFloat) {
                        // The unlock float is given the mode's stamina scene, the same scene
                        // addUnlockLevels uses for its count.
                        FloatShowUtil.showUnLockLevelFloat(ChuangGuanModeActivity.this, mFrameFloat, LockUtil.getTiliScene(mStringMtype), new IOnBtnClick() {
                            @Override
                            public void onClick(Object... object) {
                                if (object != null && object.length > 0) {
                                    int index = (int) object[0];
                                    if (index == 0 || index == 2) { //开通vip
                                        setmRunnableAfterBuyVip(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFrameFloat.setVisibility(View.GONE);
                                                mFrameFloat.removeAllViews();
                                                upDateUserLevel(new IOnSuccess() {
                                                    @Override
                                                    public void onSuccess() {
                                                        getLevelData(nextLevel);
                                                    }
                                                }, bean);
                                            }
                                        });
                                        ClickBean httpBean = new ClickBean();
                                        httpBean.setMethod("czVip");
                                        ClickUtil.click(ChuangGuanModeActivity.this, httpBean);
                                    } else if (index == 1) { //解锁关卡
                                        // Unlock, save and load are chained, and each step runs
                                        // only when the one before it reports status 0.
                                        addUnlockLevels(new IOnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                upDateUserLevel(new IOnSuccess() {
                                                    @Override
                                                    public void onSuccess() {
                                                        getLevelData(nextLevel);
                                                    }
                                                }, bean);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // Replayed level: nothing to save, so the next level is simply loaded.
                        getLevelData(nextLevel);
                    }
                }
            }, 1000);

        } else {
            // Progress is saved before the delayed load, so if the save fails the next level is
            // not loaded.
            upDateUserLevel(new IOnSuccess() {
                @Override
                public void onSuccess() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLevelData(nextLevel);
                        }
                    }, 1000);
                }
            }, bean);

        }

    }

    /**
     * Asks the server to unlock levels for this mode. The count comes from the default stamina
     * amount of the mode's scene. On network failure or a refusal only a toast is shown and
     * onSuccess is never called.
     */
    private void addUnlockLevels(IOnSuccess onSuccess) {
        int cnt = TiLiUtil.getDefaultTiliCnt(LockUtil.getTiliScene(mStringMtype));
        Map<String, String> params = new HashMap<>();
        params.put("action", "addUnlockLevels");
        params.put("mtype", mStringMtype);
        params.put("unlock_cnt", cnt + "");
        HttpUtil.getInstance().postFormRequest(this, "https://app.wordgame.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Only status 0 counts as success; a reply without a status reads as -1 and goes
                // to the shared error handler.
                if (JsonUtil.getIntInJson(new JSONObject(result), "status", -1) == 0) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ChuangGuanModeActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    /**
     * A failed attempt needs no action from the activity.
     */
    @Override
    public void onFailedLevel(TiMuBean bean) {

    }


    private void onPageViewClick(View v) {
        //防抖
        if (mAntiShake.check(v)) return;
        switch (v.getId()) {
            case R.id.iv_back:
            // The back arrow and the finish page's home button both close the activity.
            case R.id.tv_back_index:
                finish();
                break;
            case R.id.ll_show_cardxh_list:
                // The picker needs the current level data, so it cannot open before the first
                // query has answered.
                if (mTiMuBean == null) return;
                // total_lv, user_level and lv must all be integer strings, or parseInt throws.
                int total_lv = Integer.parseInt(mTiMuBean.getTotal_lv());
                int user_level = Integer.parseInt(mTiMuBean.getUser_level());
                int cur_lv = Integer.parseInt(mTiMuBean.getLv());
                // The float receives the highest reached level, the current level and the total.
                // It returns the picked level in object[0], and an empty result only closes the
                // float.
                FloatShowUtil.showSelectCardxhFloat(this, mFrameFloat, user_level, cur_lv, total_lv, false, new IOnBtnClick() {
                    @Override
                    public void onClick(Object... object) {
                        if (object != null && object.length > 0) {
                            int index = (int) object[0];
                            mFrameFloat.setVisibility(View.GONE);
                            mFrameFloat.removeAllViews();
                            // The picked number is sent as the level parameter, so the server
                            // returns that specific level instead of the default one.
                            getLevelData(index + "");
                        } else {
                            mFrameFloat.setVisibility(View.GONE);
                            mFrameFloat.removeAllViews();
                        }

                    }
                });
                break;
        }
    }


    /**
     * Sets up the immersive screen, reads the mode, connects the three question views to this
     * activity with the mode's tip scene, then starts the first level query.
     */
    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        mStringMtype = getIntent().getStringExtra("mtype");
        // finish does not return from this method, so the setup below and the first level query
        // still run while the activity closes.
        if (TextUtils.isEmpty(mStringMtype)) {
            finish();
        }
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        findViewById(R.id.ll_show_cardxh_list).setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);
        mViewTjz = findViewById(R.id.view_tjz);
        mViewTjz.setiOnPassLevel(this);
        mViewTjz.setmStringTsScene(getTiShiScene(mStringMtype));
        mViewXzt = findViewById(R.id.view_xzt);
        mViewXzt.setiOnPassLevel(this);
        mViewXzt.setmStringTsScene(getTiShiScene(mStringMtype));
        mViewMjtk = findViewById(R.id.view_mjtk);
        mViewMjtk.setiOnPassLevel(this);
        mViewMjtk.setmStringTsScene(getTiShiScene(mStringMtype));
        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        findViewById(R.id.tv_back_index).setOnClickListener(mClickListener);
        // The first load asks for the default level rather than a specific one.
        getLevelData("0");
    }

    /**
     * Maps a mode code to its tip scene, e.g. "xc" gives "ts_xc"; unknown codes come back
     * unchanged, and null stays null.
     */
    private String getTiShiScene(String cgtype) {
        if ("zhlx".equals(cgtype)) {
            return "ts_zhlx";
        } else if ("xc".equals(cgtype)) {
            return "ts_xc";
        } else if ("sc".equals(cgtype)) {
            return "ts_sc";
        } else if ("tjz".equals(cgtype)) {
            return "ts_tjz";
        } else if ("mjtk".equals(cgtype)) {
            return "ts_mjtk";
        }
        return cgtype;
    }

    /**
     * Drops the call while another query is pending. The action is chosen by mode, so a mode
     * matching none of the five codes sends no action parameter.
     */
    private void getLevelData(String levelPos) {
        if (mBooleanIsGetLevelData) {
            return;
        }
        mBooleanIsGetLevelData = true;
        Map<String, String> params = new HashMap<>();
        if ("zhlx".equals(mStringMtype)) {
            params.put("action", "queryZhlxLevel");
        } else if ("mjtk".equals(mStringMtype)) {
            params.put("action", "queryMjtkLevel");
        } else if ("xc".equals(mStringMtype)) {
            params.put("action", "queryXcxzLevel");
        } else if ("sc".equals(mStringMtype)) {
            params.put("action", "queryScxzLevel");
        } else if ("tjz".equals(mStringMtype)) {
            params.put("action", "queryTjzLevel");
        }
        params.put("level", levelPos);//0 代表按正常顺序 ,其他代表 指定关卡

        HttpUtil.getInstance().postFormRequest(this, "https://app.wordgame.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                mBooleanIsGetLevelData = false;
                // The bean is replaced before the status is checked, so an error reply also
                // overwrites the data the level picker reads.
                mTiMuBean = mGson.fromJson(result, TiMuBean.class);
                if (mTiMuBean.getStatus() == 0) {
                    mLinearFinishPage.setVisibility(View.GONE);
                    String level = mTiMuBean.getLv();
                    mTextLevel.setText(level + ".");
                    String tmtype = mTiMuBean.getTmtype();
                    // The question type, not the mode, decides which view is shown: "tjz", "mjtk"
                    // or "xz". Any other type hides all three views.
                    if ("tjz".equals(tmtype)) {
                        mViewXzt.setVisibility(View.GONE);
                        mViewMjtk.setVisibility(View.GONE);
                        mViewTjz.setVisibility(View.VISIBLE);
                        mViewTjz.setLevelData(mTiMuBean);
                    } else if ("mjtk".equals(tmtype)) {
                        mViewXzt.setVisibility(View.GONE);
                        mViewTjz.setVisibility(View.GONE);
                        // The tjz view's keyboard is closed each time that view is hidden.
                        mViewTjz.hideSoftKeyBoard();
                        mViewMjtk.setVisibility(View.VISIBLE);
                        mViewMjtk.setLevelData(mTiMuBean);
                    } else if ("xz".equals(tmtype)) {
                        mViewMjtk.setVisibility(View.GONE);
                        mViewTjz.setVisibility(View.GONE);
                        mViewTjz.hideSoftKeyBoard();
                        mViewXzt.setVisibility(View.VISIBLE);
                        mViewXzt.setLevelData(mTiMuBean);
                    } else {
                        mViewMjtk.setVisibility(View.GONE);
                        mViewTjz.setVisibility(View.GONE);
                        mViewTjz.hideSoftKeyBoard();
                        mViewXzt.setVisibility(View.GONE);
                    }
                } else if (mTiMuBean.getStatus() == 100) {//题目全部做完
                    // Status 100 clears the level number and shows the finish page in place of
                    // every question view.
                    mTextLevel.setText("");
                    mViewMjtk.setVisibility(View.GONE);
                    mViewTjz.setVisibility(View.GONE);
                    mViewTjz.hideSoftKeyBoard();
                    mViewXzt.setVisibility(View.GONE);
                    mLinearFinishPage.setVisibility(View.VISIBLE);
                } else {
                    // Any other status goes to the shared error handler, and no view changes.
                    RequestFailStausUtil.handlerRequestErrorStatus(ChuangGuanModeActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // The flag is cleared on failure too, so the next call can retry.
                mBooleanIsGetLevelData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });

    }

    /**
     * Saves the passed level's lv, not the next one, for the current mode. A pending upload or a
     * null bean returns at once, and iSuccess is not called.
     */
    private void upDateUserLevel(IOnSuccess iSuccess, TiMuBean bean) {
        if (mBooleanIsUploadLevel || bean == null) {
            return;
        }
        mBooleanIsUploadLevel = true;
        Map<String, String> params = new HashMap<>();
        params.put("action", "updateUserLevel");
        params.put("mtype", mStringMtype);
        params.put("level", bean.getLv());//当前的关卡级别
        HttpUtil.getInstance().postFormRequest(this, "https://app.wordgame.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // The flag is reset first, so a refused or unreadable save can be retried on the
                // next pass.
                mBooleanIsUploadLevel = false;
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                if (status == 0) {
                    if (iSuccess != null) iSuccess.onSuccess();
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(ChuangGuanModeActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                mBooleanIsUploadLevel = false;
                ToastUtils.showShortToast("网络异常，请检查当前网络");
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds only one action; a later call replaces any action that has not run yet.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        if (1 == requestCode
                && RESULT_OK == resultCode) {
            if (data.getBooleanExtra("paysuccess", false)) {
                if (mViewMjtk != null) {
                    mViewMjtk.setTiShiStatus();
                }
                if (mViewTjz != null) {
                    mViewTjz.setTiShiStatus();
                }
                if (mViewXzt != null) {
                    mViewXzt.setTiShiStatus();
                }
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
