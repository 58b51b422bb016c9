/*
 * Runs a sequence of server-supplied levels shown in MjtkView. getNextLevelData posts
 * queryMjtkNext: status 0 fills the view and level label, and status 100 swaps in the finish page.
 * MjtkView reports back through IOnPassLevel. A passed level is sent to the server with
 * updateUserLevel, then one second later the next level is loaded if TiLiUtil.hasTili allows it;
 * otherwise a float is shown. A failed level is stored through DbService on a pool thread. A
 * purchase result in onActivityResult can run a deferred Runnable that loads the next level.
 */
package com.lz.localgamewywlx.activity;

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
import com.lz.localgamewywlx.view.MjtkView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 妙解填空
 */
public class MjtkActivity extends BaseActivity implements IOnPassLevel {

    private TextView mTextLevel;
    private MjtkView mViewMjtk;
    /**
     * Bound to the main looper so the delayed Runnable posted in onPassLevel runs on the UI
     * thread. finish clears everything pending on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards getNextLevelData against overlapping requests. It is cleared in both callbacks.
     */
    private boolean mBooleanIsGetLevelData;
    private FrameLayout mFrameFloat;
    private LinearLayout mLinearFinishPage;
    /**
     * Set only from the float's button 1 and consumed at most once in onActivityResult.
     */
    private Runnable mRunnableAfterBuyVip;
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mjtk);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        SoftHideKeyBoardUtil.assistActivity(this, null);

        ImageView imageViewBack = findViewById(R.id.iv_back);
        imageViewBack.setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);
        mViewMjtk = findViewById(R.id.view_mjtk);
        // Registers this activity so that MjtkView's pass and fail events reach onPassLevel and
        // onFailedLevel.
        mViewMjtk.setiOnPassLevel(this);
        mViewMjtk.setmStringTsScene("ts_mjtk");
        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        TextView textView = findViewById(R.id.tv_back_index);
        textView.setOnClickListener(mClickListener);
        // The first level is requested as soon as the views are wired. The request carries only
        // the action, so the server decides which level comes next.
        getNextLevelData();
    }

    private void getNextLevelData() {
        if(mBooleanIsGetLevelData){
            return;
        }
        mBooleanIsGetLevelData = true;
        Map<String, String> map = new HashMap<>();
        map.put("action", "queryMjtkNext");
        HttpUtil.getInstance().postFormRequest(this, "https://api.example//miniapp/wyw/wyw.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared before parsing, so the flag is reset even if fromJson or a later step
                // throws out of this callback.
                mBooleanIsGetLevelData = false;
                TiMuBean tiMuBean = mGson.fromJson(result, TiMuBean.class);
                // Status 0 carries a level. Status 100 means no level remains, and the finish page
                // replaces the view. Any other value is passed to RequestFailStausUtil with the
                // raw reply.
                if (tiMuBean.getStatus() == 0) {
                    //消耗体力
                    TiLiUtil.cutTili(MjtkActivity.this, "tl_mjtk");

                    mViewMjtk.setVisibility(View.VISIBLE);
                    mLinearFinishPage.setVisibility(View.GONE);
                    String lv = tiMuBean.getLv();

                    // For example, an lv of "12" is shown as "12.".
                    mTextLevel.setText(lv + ".");
                    mViewMjtk.setLevelData(tiMuBean);
                } else if (tiMuBean.getStatus() == 100) {
                    mTextLevel.setText("");
                    mViewMjtk.setVisibility(View.GONE);
                    mLinearFinishPage.setVisibility(View.VISIBLE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(MjtkActivity.this, result);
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
        if (mAntiShake.check(view)) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.iv_back || viewId == R.id.tv_back_index) {
            finish();
        }
    }

    /**
     * 闯关成功回调
     */
    @Override
    public void onPassLevel(TiMuBean tiMuBean) {
        // A null bean is ignored. Otherwise the passed level's lv is sent with mtype mjtk.
        if(tiMuBean == null){
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("action", "updateUserLevel");
        map.put("mtype", "mjtk");
        map.put("level", tiMuBean.getLv());
        HttpUtil.getInstance().postFormRequest(this, "https://api.example//miniapp/wyw/wyw.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                // Only a status 0 reply moves on, and the next step waits one second first. Any
                // other status goes to RequestFailStausUtil and no next level is loaded.
                if(status == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (TiLiUtil.hasTili(MjtkActivity.this, "tl_mjtk")) {
                                getNextLevelData();
                            } else {
                                // When TiLiUtil.hasTili is false for tl_mjtk, a float is shown in
                                // mFrameFloat. Its callback receives the pressed button index as
                                // obj[0].
                                FloatShowUtil.showNoTiliFloat(MjtkActivity.this, "tl_mjtk", mFrameFloat, true, new IOnBtnClick() {
                                    @Override
                                    public void onClick(Object... obj) {
                                        if(obj == null || obj.length < 1) {
                                            return;
                                        }
                                        // Button 0 loads the next level at once. Button 1 only
                                        // stores a Runnable, which runs later if onActivityResult
                                        // sees a successful purchase. Any other index does
                                        // nothing.
                                        int btnpos = (int) obj[0];
                                        if(btnpos == 0){
                                            //获取下一关
                                            getNextLevelData();
                                        }else if(btnpos == 1) {
                                            //购买vip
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
                }else {
                    RequestFailStausUtil.handlerRequestErrorStatus(MjtkActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }

    @Override
    public void onFailedLevel(TiMuBean tiMuBean) {
        // The insert runs on a pool thread. The bean is tagged with mjtk as both game scene and
        // tmtype before insertCtb.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if(tiMuBean == null){
                    return;
                }
                tiMuBean.setGameScene("mjtk");
                tiMuBean.setTmtype("mjtk");
                DbService.getInstance(MjtkActivity.this).insertCtb(tiMuBean);
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Drops a pending delayed Runnable so it cannot request a level after the screen has
        // closed.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    private void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = runnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(intent == null) {
            return;
        }
        // Request code 1 with result code -1 (Activity.RESULT_OK), plus a true paysuccess extra,
        // is the only path that runs the stored Runnable. It is set to null after running so it
        // fires once.
        if (1 == requestCode - 0 && -1 == resultCode - 0) {
            boolean booleanExtra = intent.getBooleanExtra("paysuccess", false);
            if (booleanExtra) {
                if(mRunnableAfterBuyVip != null){
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
