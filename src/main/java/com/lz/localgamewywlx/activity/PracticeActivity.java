/*
 * Replays the locally stored questions for one game scene, given as the gamescene extra, and
 * deletes each one once it is answered correctly. The list is queried on a pool thread, then
 * checked on the UI thread. setLevelData advances mIntCurrenLevelIndex and shows the question in
 * whichever of three views matches its tmtype, hiding the others. A pass reaches onPassLevel,
 * which deletes that question on a pool thread and posts the next setLevelData one second later
 * through the main-looper handler. Stepping past the last question shows the finish page.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnPassLevel;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.MjtkView;
import com.lz.localgamewywlx.view.TjzView;
import com.lz.localgamewywlx.view.XztView;

import java.util.List;

/**
 * 练习答题闯关
 */
public class PracticeActivity extends BaseActivity implements IOnPassLevel {

    private TextView mTextLevel;
    private TjzView mViewTjz;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private XztView mViewXzt;
    private MjtkView mViewMjtk;
    private LinearLayout mLinearFinishPage;
    /**
     * Loaded once and not reloaded when entries are deleted, so indexes stay stable for the
     * session.
     */
    private List<TiMuBean> mListAllLevel;
    /**
     * Starts at -1 because setLevelData increments before reading, so the first call shows index 0
     * as level 1.
     */
    private int mIntCurrenLevelIndex;
    private FrameLayout mFrameFloat;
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
        setContentView(R.layout.activity_zhlx);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        ImageView imageViewBack = findViewById(R.id.iv_back);
        imageViewBack.setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);
        mTextLevel = findViewById(R.id.tv_level);

        mViewTjz = findViewById(R.id.view_tjz);
        mViewTjz.setiOnPassLevel(this);
        // All three views are given the same ts_ctb scene string.
        mViewTjz.setmStringTsScene("ts_ctb");

        mViewXzt = findViewById(R.id.view_xzt);
        mViewXzt.setiOnPassLevel(this);
        mViewXzt.setmStringTsScene("ts_ctb");

        mViewMjtk = findViewById(R.id.view_mjtk);
        mViewMjtk.setiOnPassLevel(this);
        mViewMjtk.setmStringTsScene("ts_ctb");

        mLinearFinishPage = findViewById(R.id.ll_finishi_page);
        TextView textView = findViewById(R.id.tv_back_index);
        textView.setOnClickListener(mClickListener);

        final String gameScene = getIntent().getStringExtra("gamescene");
        //游戏场景为空结束页面
        if(TextUtils.isEmpty(gameScene)) {
            // Returning after finish means no database query is started.
            finish();
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs off the UI thread. The result is only checked inside
                // runOnUiThread, where a null or empty list closes the page.
                mListAllLevel = DbService.getInstance(PracticeActivity.this).queryCtbDetail(gameScene);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mListAllLevel != null && mListAllLevel.size() > 0) {
                            mIntCurrenLevelIndex = -1;
                            setLevelData();
                        }else {
                            //游戏场景无题结束页面
                            finish();
                        }
                    }
                });

            }
        });

    }

    private void setLevelData() {
        mIntCurrenLevelIndex++;
        // For example, with 3 stored questions the fourth call sets the index to 3. That fails the
        // bound check, and the finish page is shown instead.
        if(mListAllLevel == null || mListAllLevel.size() <= 0 || mIntCurrenLevelIndex >= mListAllLevel.size()){
            mTextLevel.setText("");
            mViewMjtk.setVisibility(View.GONE);
            mViewTjz.setVisibility(View.GONE);
            mViewXzt.setVisibility(View.GONE);
            mLinearFinishPage.setVisibility(View.VISIBLE);
            return;
        }
        TiMuBean currentTimuBean = mListAllLevel.get(mIntCurrenLevelIndex);

        mLinearFinishPage.setVisibility(View.GONE);
        // The displayed number is the position in this session's list, not a stored level value.
        int currentLevel = mIntCurrenLevelIndex + 1;
        mTextLevel.setText(currentLevel + ".");
        String tmtype = currentTimuBean.getTmtype();
        if("tjz".equals(tmtype)) {
            mViewXzt.setVisibility(View.GONE);
            mViewMjtk.setVisibility(View.GONE);

            mViewTjz.setVisibility(View.VISIBLE);
            mViewTjz.setLevelData(currentTimuBean);
        }else if("mjtk".equals(tmtype)) {
            mViewXzt.setVisibility(View.GONE);
            mViewTjz.setVisibility(View.GONE);

            mViewMjtk.setVisibility(View.VISIBLE);
            mViewMjtk.setLevelData(currentTimuBean);
        }else if("xz".equals(tmtype)) {
            mViewMjtk.setVisibility(View.GONE);
            mViewTjz.setVisibility(View.GONE);

            mViewXzt.setVisibility(View.VISIBLE);
            mViewXzt.setLevelData(currentTimuBean);
        }else {
            mViewMjtk.setVisibility(View.GONE);
            mViewTjz.setVisibility(View.GONE);

            mViewXzt.setVisibility(View.GONE);
        }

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
    public void onPassLevel(final TiMuBean tiMuBean) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Deletion happens on the pool thread. Posting through mHandler then moves
                // setLevelData onto the main looper, since it touches views.
                DbService.getInstance(PracticeActivity.this).removeCtbTiMu(tiMuBean);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLevelData();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Failures are not recorded here, so a missed question stays stored and appears again in a
     * later session.
     */
    @Override
    public void onFailedLevel(TiMuBean tiMuBean) {

    }

    @Override
    public void finish() {
        super.finish();
        // Cancels a pending setLevelData so it cannot run after finish.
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
        // As in MjtkActivity, request code 1 with RESULT_OK and a true paysuccess extra runs the
        // stored Runnable once, then clears it.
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
