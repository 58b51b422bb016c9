/*
 * Builds the home screen: two tabs that switch between a study area and an exercise area, a card
 * with today's article, and entry cards for five practice categories keyed "zhlx", "xc", "sc",
 * "tjz" and "mjtk". Each time the page becomes visible it may check the version, refreshes the VIP
 * flag for WeChat-logged-in users, fetches today's article and redraws the lock icons. All clicks
 * go through one listener that dispatches by view id to activities, to unlock flows or to stamina
 * checks. mArticleDetailBeanToDay is filled by the article request and read by the article and
 * test buttons, which do nothing until it is set. resumeLockStatus and selectMode use view fields
 * assigned in initView, so initView must run before either of them.
 */
package com.lz.localgamewywlx.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.activity.BeiMoActivity;
import com.lz.localgamewywlx.activity.BeiMoListActivity;
import com.lz.localgamewywlx.activity.CeYanActivity;
import com.lz.localgamewywlx.activity.ChuangGuanModeActivity;
import com.lz.localgamewywlx.activity.ZsCardActivity;
import com.lz.localgamewywlx.bean.ArticleDetailBean;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.LockPointBean;
import com.lz.localgamewywlx.bean.VipInfoBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IUnlockSuccess;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.LockUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.TextFormatUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.view.FitSizeTextView;
import com.lz.localgamewywlx.view.TextMidBlodTextView;
import com.lz.localgamewywlx.view.TianKongTextView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

/**
 * Uses mActivity, mAntiShake and mGson from BaseLazyFragment as the host activity, the
 * repeated-click guard and the JSON parser.
 */
public class FragmentIndex extends BaseLazyFragment {

    /**
     * First holds the whole decoded article body, then, after layout, a three-line excerpt built
     * from its own line breaks.
     */
    private FitSizeTextView mTextTodayArticle;
    private TextView mTextTodayTitle;
    /**
     * Stays null until a response with status 0 arrives; it is replaced only when the returned aid
     * is empty or differs from the stored one.
     */
    private ArticleDetailBean mArticleDetailBeanToDay;

    /**
     * The study tab header; selectMode shows its "on" and indicator views and hides its "off" view
     * when study is active, and the reverse otherwise.
     */
    private FrameLayout mFrameStudyTitle;
    private View mViewStudyOn;
    private View mViewStudyOff;
    private View mViewStudyIndicator;
    private TextMidBlodTextView mTextTitleStudy;
    /**
     * The exercise tab header; selectMode switches its views opposite to the study tab's.
     */
    private FrameLayout mFrameExeTitle;
    private View mViewExeOn;
    private View mViewExeOff;
    private View mViewExeIndicator;
    private TextMidBlodTextView mTextTitleExe;
    /**
     * Only one of this area and mLinearStudyArea is visible after selectMode(0) or selectMode(1).
     */
    private LinearLayout mLinearExeArea;
    private LinearLayout mLinearStudyArea;
    /**
     * Lock widgets come in study and exercise variants for each category; "zhlx" and "mjtk" use a
     * lock/go image pair, while "xc", "sc" and "tjz" use a lock image plus a lock container and
     * text on the exercise side.
     */
    private ImageView mImageZhlxLock;
    private ImageView mImageZhlxGo;
    private ImageView mImageXcLock;
    private LinearLayout mLinearXcLockExe;
    private ImageView mImageXcLockExe;
    private ImageView mImageScLock;

    private LinearLayout mLinearScLockExe;
    private ImageView mImageScLockExe;
    private ImageView mImageTjzLock;
    private LinearLayout mLinearTjzLockExe;
    private ImageView mImageTjzLockExe;
    private ImageView mImageMjtkLock;
    private ImageView mImageMjtkGo;
    private ImageView mImageMjtkGoExe;
    private ImageView mImageMjtkLockExe;
    private ImageView mImageZhlxLockExe;
    private ImageView mImageZhlxGoExe;
    private TextView mTextXcExe;
    private TextView mTextScExe;
    private TextView mTextTjzExe;

    /**
     * A single listener for every clickable view; onPageViewClick tells the views apart by id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    /**
     * Runs on each visibility, so an unlock, VIP purchase or new article made elsewhere shows up
     * on return to this page.
     */
    @Override
    protected void onPageVisible() {
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }
        // VIP status is fetched only after a WeChat login; otherwise the stored flag stays as it
        // is.
        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(mActivity);

        boolean wxLogin = instance.getIsWxLogin();
        if (wxLogin) {
            getUserVipData();
        }

        // Requested on every visibility; the callback skips re-rendering when the aid has not
        // changed.
        getTodayArticle();

        // Runs at once, without waiting for the VIP or article requests, so it uses whatever lock
        // state is already stored.
        resumeLockStatus();
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_index;
    }

    @Override
    protected void initView(View view) {
        mTextTodayTitle = view.findViewById(R.id.tv_today_title);
        mTextTodayArticle = view.findViewById(R.id.tv_today_article);
        mTextTodayArticle.setLineSpacing(ScreenUtils.getFitScreenSizeDp2Px(mActivity, 3), 1);//设置了行间距为3dp，倍率为1

        // The VIP button opens the purchase flow through ClickUtil.
        ImageView imageGoVip = view.findViewById(R.id.iv_go_vip);
        imageGoVip.setOnClickListener(mClickListener);

        // The article frame and the original-text button both open BeiMoActivity for today's aid.
        FrameLayout flTopArticle = view.findViewById(R.id.fl_top_article);
        TextView textGoYuanwen = view.findViewById(R.id.tv_go_yuanwen);
        TextView textGoCeyan = view.findViewById(R.id.tv_go_ceyan);
        flTopArticle.setOnClickListener(mClickListener);
        textGoYuanwen.setOnClickListener(mClickListener);
        textGoCeyan.setOnClickListener(mClickListener);

        // Study-side category cards open ZsCardActivity; the matching exercise cards below open
        // ChuangGuanModeActivity with the same "mtype".
        FrameLayout flZhlx = view.findViewById(R.id.fl_zhlx);
        mImageZhlxLock = view.findViewById(R.id.iv_lock_zhlx);
        mImageZhlxGo = view.findViewById(R.id.iv_go_zhlx);
        flZhlx.setOnClickListener(mClickListener);

        FrameLayout flXcxz = view.findViewById(R.id.fl_xcxz);
        mImageXcLock = view.findViewById(R.id.iv_xc_lock);
        flXcxz.setOnClickListener(mClickListener);

        FrameLayout flScxz = view.findViewById(R.id.fl_scxz);
        mImageScLock = view.findViewById(R.id.iv_sc_lock);
        flScxz.setOnClickListener(mClickListener);

        FrameLayout flTjz = view.findViewById(R.id.fl_tjz);
        mImageTjzLock = view.findViewById(R.id.iv_tjz_lock);
        flTjz.setOnClickListener(mClickListener);

        FrameLayout flMjtk = view.findViewById(R.id.fl_mjtk);
        mImageMjtkLock = view.findViewById(R.id.iv_lock_mjtk);
        mImageMjtkGo = view.findViewById(R.id.iv_go_mjtk);
        flMjtk.setOnClickListener(mClickListener);

        //显示挖空文本
        TianKongTextView tianKongTextView = view.findViewById(R.id.tv_mingju);
        // A fixed sample sentence, not from the server; the spaced underscore is passed as is to
        // TianKongTextView.
        String mingjuStr = "学而时习之，不亦 _ 乎。";
        tianKongTextView.setString(mingjuStr,
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 20),
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 3),
                Color.parseColor("#8093bd"),
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 10),
                0);

        //练习
        FrameLayout flZhlxExe = view.findViewById(R.id.fl_zhlx_exe);
        // Exercise-side variants share the category keys with the study cards; onPageViewClick
        // uses the clicked id to pick the target activity.
        mImageZhlxLockExe = view.findViewById(R.id.iv_lock_zhlx_exe);
        mImageZhlxGoExe = view.findViewById(R.id.iv_go_zhlx_exe);
        flZhlxExe.setOnClickListener(mClickListener);

        FrameLayout flXcxzExe = view.findViewById(R.id.fl_xcxz_exe);
        mLinearXcLockExe = view.findViewById(R.id.ll_xc_lock_exe);
        mImageXcLockExe = view.findViewById(R.id.iv_xc_lock_exe);
        mTextXcExe = view.findViewById(R.id.tv_xc_exe);
        flXcxzExe.setOnClickListener(mClickListener);

        FrameLayout flScxzExe = view.findViewById(R.id.fl_scxz_exe);
        mLinearScLockExe = view.findViewById(R.id.ll_sc_lock_exe);
        mImageScLockExe = view.findViewById(R.id.iv_sc_lock_exe);
        mTextScExe = view.findViewById(R.id.tv_sc_exe);
        flScxzExe.setOnClickListener(mClickListener);

        FrameLayout flTjzExe = view.findViewById(R.id.fl_tjz_exe);
        mLinearTjzLockExe = view.findViewById(R.id.ll_tjz_lock_exe);
        mImageTjzLockExe = view.findViewById(R.id.iv_tjz_lock_exe);
        mTextTjzExe = view.findViewById(R.id.tv_tjz_exe);
        flTjzExe.setOnClickListener(mClickListener);

        FrameLayout flMjtkExe = view.findViewById(R.id.fl_mjtk_exe);
        mImageMjtkLockExe = view.findViewById(R.id.iv_lock_mjtk_exe);
        mImageMjtkGoExe = view.findViewById(R.id.iv_go_mjtk_exe);
        flMjtkExe.setOnClickListener(mClickListener);

        //显示挖空文本
        TianKongTextView tianKongTextView2 = view.findViewById(R.id.tv_mingju_exe);
        String mingjuStr2 = "三人行，必有我 _ 焉。";
        tianKongTextView2.setString(mingjuStr2,
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 20),
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 3),
                Color.parseColor("#8093bd"),
                ScreenUtils.getFitScreenSizeDp2Px(mActivity, 10),
                0);

        //切换学习和练习的部分
        mFrameStudyTitle = view.findViewById(R.id.fl_tile_study);
        mViewStudyOn = view.findViewById(R.id.view_title_study_on);
        mViewStudyOff = view.findViewById(R.id.view_title_study_off);
        mViewStudyIndicator = view.findViewById(R.id.view_title_study_indicator);
        mTextTitleStudy = view.findViewById(R.id.tv_title_study);

        mFrameExeTitle = view.findViewById(R.id.fl_tile_exe);
        mViewExeOn = view.findViewById(R.id.view_title_exe_on);
        mViewExeOff = view.findViewById(R.id.view_title_exe_off);
        mViewExeIndicator = view.findViewById(R.id.view_title_exe_indicator);
        mTextTitleExe = view.findViewById(R.id.tv_title_exe);

        mLinearExeArea = view.findViewById(R.id.ll_exe_area);
        mLinearStudyArea = view.findViewById(R.id.ll_study_area);

        // Must come after both areas and all tab views are found, because selectMode touches each
        // of them; it shows the study tab by default whenever the view is built.
        selectMode(0);

        mFrameStudyTitle.setOnClickListener(mClickListener);
        mFrameExeTitle.setOnClickListener(mClickListener);

        //背默点击按钮
        FrameLayout flBeimoChuji = view.findViewById(R.id.fl_bei_mo_chuji);
        // The three level cards open BeiMoListActivity with classid 1, 2 and 3.
        FrameLayout flBeimoZhongji = view.findViewById(R.id.fl_bei_mo_zhongji);
        FrameLayout flBeimoGaoji = view.findViewById(R.id.fl_bei_mo_gaoji);

        flBeimoChuji.setOnClickListener(mClickListener);
        flBeimoZhongji.setOnClickListener(mClickListener);
        flBeimoGaoji.setOnClickListener(mClickListener);
    }

    private void onPageViewClick(View v) {

        // Drops the click when the guard reports it as a repeat.
        if (mAntiShake.check(v)) {
            return;
        }

        // The ids are held in locals and compared in an if/else chain; the test button is compared
        // to R.id.tv_go_ceyan directly further down.
        int flTileStudy = R.id.fl_tile_study;
        int flTileExe = R.id.fl_tile_exe;
        int ivGoVip = R.id.iv_go_vip;
        int flTopArticle = R.id.fl_top_article;
        int tvGoYuanwen = R.id.tv_go_yuanwen;
        int flZhlx = R.id.fl_zhlx;
        int flZhlxExe = R.id.fl_zhlx_exe;
        int flXcxz = R.id.fl_xcxz;
        int flXcxzExe = R.id.fl_xcxz_exe;
        int flScxz = R.id.fl_scxz;
        int flScxzExe = R.id.fl_scxz_exe;
        int flTjz = R.id.fl_tjz;
        int flTjzExe = R.id.fl_tjz_exe;
        int flMjtk = R.id.fl_mjtk;
        int flMjtkExe = R.id.fl_mjtk_exe;
        int flBeimoChuji = R.id.fl_bei_mo_chuji;
        int flBeimoZhongji = R.id.fl_bei_mo_zhongji;
        int flBeimoGaoji = R.id.fl_bei_mo_gaoji;

        // id is effectively final, so the Runnables below can capture it and choose between the
        // card and level-mode activities when they run.
        int id = v.getId();
        if (id == flTileStudy) {
            selectMode(0);
        } else if (id == flTileExe) {
            selectMode(1);
        } else if (id == ivGoVip) {
            // Clears any pending after-purchase action, so a purchase started from this button
            // does not also run an entry that was deferred earlier.
            mActivity.setmRunnableAfterBuyVip(null);
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(mActivity, clickBean);
        } else if (id == flTopArticle || id == tvGoYuanwen) {
            // The article has not loaded yet, so there is no aid to open.
            if (mArticleDetailBeanToDay == null) {
                return;
            }
            Intent tempInta = new Intent(mActivity, BeiMoActivity.class);
            tempInta.putExtra("aid", mArticleDetailBeanToDay.getAid());
            startActivity(tempInta);
        } else if (id == R.id.tv_go_ceyan) {
            //go测验
            if (mArticleDetailBeanToDay == null) {
                return;
            }
            // Reads mArticleDetailBeanToDay when run rather than at click time, so a deferred run
            // uses whatever article is stored by then.
            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = new Intent(mActivity, CeYanActivity.class);
                    String atitle = mArticleDetailBeanToDay.getTitle();
                    tempInta.putExtra("title", atitle);
                    String aid = mArticleDetailBeanToDay.getAid();
                    tempInta.putExtra("aid", aid);
                    startActivity(tempInta);
                }
            };

            // With stamina for "tl_cy" available, the test opens at once and no float is shown.
            if (TiLiUtil.hasTili(mActivity, "tl_cy")) {
                intoRunnable.run();
                return;
            }

            //体力不足，去获取体力
            FloatShowUtil.showNoTiliFloat(mActivity, "tl_cy", mActivity.getmFrameFloat(), false, new IOnBtnClick() {
                @Override
                public void onClick(Object... yes_No) {
                    if (yes_No == null || yes_No.length < 1) {
                        return;
                    }
                    int type = (int) yes_No[0];
                    if (type == 0) {
                        intoRunnable.run();
                    } else if (type == 1) {
                        mActivity.setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {
                                intoRunnable.run();
                            }
                        });
                    }
                }
            });

        } else if (id == flZhlx || id == flZhlxExe) {

            // The category state is read at click time and handed with the float container to
            // LockUtil.unLockScene, which reports back through onSuccess with an int type.
            LockPointBean bean = LockUtil.checkUnLockStatus("zhlx");

            // Study card (flZhlx) goes to ZsCardActivity and exercise card goes to
            // ChuangGuanModeActivity, both with mtype "zhlx".
            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = null;
                    if (id == flZhlx) {
                        tempInta = new Intent(mActivity, ZsCardActivity.class);
                    } else {
                        tempInta = new Intent(mActivity, ChuangGuanModeActivity.class);
                    }
                    tempInta.putExtra("mtype", "zhlx");
                    startActivity(tempInta);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), bean, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unlockType) {
                    // Types 4, 0 and 1 store the unlock, redraw the icons and enter at once;
                    // setUnLock comes before resumeLockStatus so the redraw runs after the flag is
                    // stored. Types 2, 3 and 5 defer all of this, and any other value does
                    // nothing.
                    switch (unlockType) {
                        case 4:
                        case 0:
                        case 1:
                            SharedPreferencesUtil.getInstance(mActivity).setUnLock("zhlx", true);
                            resumeLockStatus();
                            intoRunnable.run();
                            break;
                        case 2:
                        case 3:
                        case 5: {
                            //购买VIP后解锁并进入
                            Runnable intoRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    // Hides and empties the activity's float frame before
                                    // entering, so no overlay stays over the screen.
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    SharedPreferencesUtil.getInstance(mActivity).setUnLock("zhlx", true);
                                    resumeLockStatus();
                                    intoRunnable.run();
                                }
                            };
                            // Runs only if the activity later invokes its after-purchase runnable;
                            // until then the category stays locked.
                            mActivity.setmRunnableAfterBuyVip(intoRunnable2);
                            break;
                        }
                    }
                }
            });
        } else if (id == flXcxz || id == flXcxzExe) {

            // Same flow as "zhlx" with key "xc": immediate unlock for types 4, 0, 1 and a deferred
            // after-purchase unlock for 2, 3, 5.
            LockPointBean bean = LockUtil.checkUnLockStatus("xc");

            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = null;
                    if (id == flXcxz) {
                        tempInta = new Intent(mActivity, ZsCardActivity.class);
                    } else {
                        tempInta = new Intent(mActivity, ChuangGuanModeActivity.class);
                    }
                    tempInta.putExtra("mtype", "xc");
                    startActivity(tempInta);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), bean, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unlockType) {
                    switch (unlockType) {
                        case 4:
                        case 0:
                        case 1:
                            SharedPreferencesUtil.getInstance(mActivity).setUnLock("xc", true);
                            resumeLockStatus();
                            intoRunnable.run();
                            break;
                        case 2:
                        case 3:
                        case 5: {
                            //购买VIP后解锁并进入
                            Runnable intoRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    SharedPreferencesUtil.getInstance(mActivity).setUnLock("xc", true);
                                    resumeLockStatus();
                                    intoRunnable.run();
                                }
                            };
                            mActivity.setmRunnableAfterBuyVip(intoRunnable2);
                            break;
                        }
                    }
                }
            });
        } else if (id == flScxz || id == flScxzExe) {
            // Same flow as "zhlx" with key "sc".
            LockPointBean bean = LockUtil.checkUnLockStatus("sc");

            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = null;
                    if (id == flScxz) {
                        tempInta = new Intent(mActivity, ZsCardActivity.class);
                    } else {
                        tempInta = new Intent(mActivity, ChuangGuanModeActivity.class);
                    }
                    tempInta.putExtra("mtype", "sc");
                    startActivity(tempInta);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), bean, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unlockType) {
                    switch (unlockType) {
                        case 4:
                        case 0:
                        case 1:
                            SharedPreferencesUtil.getInstance(mActivity).setUnLock("sc", true);
                            resumeLockStatus();
                            intoRunnable.run();
                            break;
                        case 2:
                        case 3:
                        case 5: {
                            //购买VIP后解锁并进入
                            Runnable intoRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    SharedPreferencesUtil.getInstance(mActivity).setUnLock("sc", true);
                                    resumeLockStatus();
                                    intoRunnable.run();
                                }
                            };
                            mActivity.setmRunnableAfterBuyVip(intoRunnable2);
                            break;
                        }
                    }
                }
            });

        } else if (id == flTjz || id == flTjzExe) {

            // Same flow as "zhlx" with key "tjz".
            LockPointBean bean = LockUtil.checkUnLockStatus("tjz");

            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = null;
                    if (id == flTjz) {
                        tempInta = new Intent(mActivity, ZsCardActivity.class);
                    } else {
                        tempInta = new Intent(mActivity, ChuangGuanModeActivity.class);
                    }
                    tempInta.putExtra("mtype", "tjz");
                    startActivity(tempInta);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), bean, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unlockType) {
                    switch (unlockType) {
                        case 4:
                        case 0:
                        case 1:
                            SharedPreferencesUtil.getInstance(mActivity).setUnLock("tjz", true);
                            resumeLockStatus();
                            intoRunnable.run();
                            break;
                        case 2:
                        case 3:
                        case 5: {
                            //购买VIP后解锁并进入
                            Runnable intoRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    SharedPreferencesUtil.getInstance(mActivity).setUnLock("tjz", true);
                                    resumeLockStatus();
                                    intoRunnable.run();
                                }
                            };
                            mActivity.setmRunnableAfterBuyVip(intoRunnable2);
                            break;
                        }
                    }
                }
            });

        } else if (id == flMjtk || id == flMjtkExe) {
            //名句题库
            LockPointBean bean = LockUtil.checkUnLockStatus("mjtk");
            // Same flow as "zhlx" with key "mjtk"; the study card opens ZsCardActivity and the
            // exercise card opens ChuangGuanModeActivity.
            Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent tempInta = null;
                    if (id == flMjtk) {
                        tempInta = new Intent(mActivity, ZsCardActivity.class);
                    } else {
                        tempInta = new Intent(mActivity, ChuangGuanModeActivity.class);
                    }
                    tempInta.putExtra("mtype", "mjtk");
                    startActivity(tempInta);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), bean, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unlockType) {
                    switch (unlockType) {
                        case 4:
                        case 0:
                        case 1:
                            SharedPreferencesUtil.getInstance(mActivity).setUnLock("mjtk", true);
                            resumeLockStatus();
                            intoRunnable.run();
                            break;
                        case 2:
                        case 3:
                        case 5: {
                            //购买VIP后解锁并进入
                            Runnable intoRunnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    SharedPreferencesUtil.getInstance(mActivity).setUnLock("mjtk", true);
                                    resumeLockStatus();
                                    intoRunnable.run();
                                }
                            };
                            mActivity.setmRunnableAfterBuyVip(intoRunnable2);
                            break;
                        }
                    }
                }
            });

        } else if (id == flBeimoChuji) {
            //初级文章
            Intent intent = new Intent(mActivity, BeiMoListActivity.class);
            // The level cards go straight to the list with no lock or stamina check; only classid
            // differs.
            intent.putExtra("classid", 1);
            startActivity(intent);
        } else if (id == flBeimoZhongji) {
            //中级
            Intent intent = new Intent(mActivity, BeiMoListActivity.class);
            intent.putExtra("classid", 2);
            startActivity(intent);
        } else if (id == flBeimoGaoji) {
            //高级
            Intent intent = new Intent(mActivity, BeiMoListActivity.class);
            intent.putExtra("classid", 3);
            startActivity(intent);
        }

    }

    /**
     * Position 0 shows study and 1 shows exercise; any other value changes nothing. The active
     * title gets 19dp dark text and the inactive one 17dp, and exactly one content area stays
     * visible.
     */
    private void selectMode(int position) {

        switch (position) {
            case 0: {
                mViewStudyOn.setVisibility(View.VISIBLE);
                mViewStudyOff.setVisibility(View.GONE);
                mViewStudyIndicator.setVisibility(View.VISIBLE);
                mTextTitleStudy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                mTextTitleStudy.setTextColor(Color.parseColor("#1e1413"));

                mViewExeOn.setVisibility(View.GONE);
                mViewExeOff.setVisibility(View.VISIBLE);
                mViewExeIndicator.setVisibility(View.GONE);
                mTextTitleExe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                mTextTitleExe.setTextColor(Color.parseColor("#37446e"));

                mLinearStudyArea.setVisibility(View.VISIBLE);
                mLinearExeArea.setVisibility(View.GONE);
                break;
            }

            case 1: {
                mViewStudyOn.setVisibility(View.GONE);
                mViewStudyOff.setVisibility(View.VISIBLE);
                mViewStudyIndicator.setVisibility(View.GONE);
                mTextTitleStudy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                mTextTitleStudy.setTextColor(Color.parseColor("#37446e"));

                mViewExeOn.setVisibility(View.VISIBLE);
                mViewExeOff.setVisibility(View.GONE);
                mViewExeIndicator.setVisibility(View.VISIBLE);
                mTextTitleExe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                mTextTitleExe.setTextColor(Color.parseColor("#1e1413"));

                mLinearStudyArea.setVisibility(View.GONE);
                mLinearExeArea.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * 获取当前用户VIP状态
     */
    private void getUserVipData() {
        // Posts action getUserVipInfo; on status 0 it stores whether isvip equals "1", other
        // statuses go to RequestFailStausUtil, and an empty result or a network failure leaves the
        // stored flag untouched.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");

        HttpUtil.getInstance().postFormRequest(mActivity, "https://server.example//miniapp/com/vip/vip.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);
                    if (vipInfoBean.getStatus() == 0) {
                        String isvip = vipInfoBean.getIsvip();
                        // "1".equals is null-safe, so a missing or any other isvip value stores
                        // false.
                        boolean isUserVip = "1".equals(isvip);
                        SharedPreferencesUtil.getInstance(mActivity).setIsVip(isUserVip);
                    } else {
                        RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });

    }

    /**
     * 获取今日文章
     */
    private void getTodayArticle() {
        // Posts action queryArticleToday; on status 0 it stores the article and renders the title
        // and a three-line excerpt, and other statuses go to RequestFailStausUtil.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryArticleToday");

        HttpUtil.getInstance().postFormRequest(mActivity, "https://server.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                ArticleDetailBean articleDetailBean = mGson.fromJson(result, ArticleDetailBean.class);
                if (articleDetailBean.getStatus() == 0) {
                    String aidToday = articleDetailBean.getAid();

                    // Re-renders when the new aid is empty, when nothing is stored yet, or when
                    // the aid differs. For example, returning to the page with the same aid keeps
                    // the existing excerpt and title, while an empty aid re-renders every time.
                    if (TextUtils.isEmpty(aidToday) || mArticleDetailBeanToDay == null || !aidToday.equals(mArticleDetailBeanToDay.getAid())) {
                        //保存今日文章信息
                        mArticleDetailBeanToDay = articleDetailBean;

                        //获取文章标题和缩略内容
                        String htmlText = mArticleDetailBeanToDay.getZhengwen();
                        // Body text arrives URL-encoded; the one-argument URLDecoder.decode uses
                        // the platform default encoding, and an empty or null body becomes "".
                        String articlecontent = TextUtils.isEmpty(htmlText) ? "" : URLDecoder.decode(htmlText);

                        // After trimming, every full-width space and every ASCII space is removed,
                        // so the excerpt is one run of text with no indentation.
                        articlecontent = articlecontent.trim().replaceAll("　", "").replaceAll(" ", "");

                        String title = mArticleDetailBeanToDay.getTitle();
                        String articleTitle = TextUtils.isEmpty(title) ? "" : URLDecoder.decode(title);

                        // The full text is set first so the TextView can lay it out; the posted
                        // Runnable runs after that, when getLayout and the line offsets are
                        // available.
                        mTextTodayArticle.setText(articlecontent);
                        mTextTodayArticle.post(new Runnable() {
                            @Override
                            public void run() {
                                // With fewer than three laid-out lines, the full text stays as
                                // set; getLineCount gives 0 while there is no layout.
                                Layout layout = mTextTodayArticle.getLayout();
                                TextPaint paint = mTextTodayArticle.getPaint();
                                String text = mTextTodayArticle.getText().toString();
                                int rowCount = mTextTodayArticle.getLineCount();
                                if (rowCount < 3) {
                                    return;
                                }
                                if (layout == null || paint == null || TextUtils.isEmpty(text)) {
                                    return;
                                }
                                SpannableStringBuilder ssbWater = new SpannableStringBuilder();

                                //获取前三行内容
                                String row1 = text.subSequence(layout.getLineStart(0), layout.getLineEnd(0)).toString();
                                String row2 = text.subSequence(layout.getLineStart(1), layout.getLineEnd(1)).toString();
                                String row3 = text.subSequence(layout.getLineStart(2), layout.getLineEnd(2)).toString();
                                ssbWater.append(row1 + row2);
                                // The third row is cut only if it is longer than 9 chars and
                                // longer than half of each of the first two rows. Example: rows of
                                // 20, 20 and 15 chars: 15 passes all three tests, so 8 chars are
                                // dropped to leave 7, a trailing punctuation mark would drop one
                                // more, and "..." is added. A 9-char third row is kept whole with
                                // no ellipsis, and all later lines are always dropped.
                                if (row3.length() > 9 && row3.length() > (row1.length() / 2) && row3.length() > (row2.length() / 2)) {
                                    row3 = row3.subSequence(0, row3.length() - 8) + "";
                                    char[] row3Chars = row3.toCharArray();
                                    if (row3Chars.length > 0) {
                                        String lastChar = row3Chars[row3Chars.length - 1] + "";
                                        if (TextFormatUtil.isBiaoDian(lastChar)) {
                                            row3 = row3.substring(0, row3.length() - 1) + "";
                                        }
                                    }
                                    row3 = row3 + "...";
                                }
                                ssbWater.append(row3);
                                // Replaces the full body with the excerpt; mArticleDetailBeanToDay
                                // still holds the whole article.
                                mTextTodayArticle.setText(ssbWater);

                            }
                        });

                        // Runs before the posted Runnable, so the title appears while the full
                        // body is still shown.
                        mTextTodayTitle.setText(articleTitle);

                    }

                } else {
                    // A non-zero status leaves the earlier article and its text in place.
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
            }
        });

    }

    /**
     * For each of the five categories, an unlocked state hides the lock widgets and shows the go
     * image or text; a locked state shows them and picks the lock images by locktype.
     */
    private void resumeLockStatus() {
        LockPointBean zhlx = LockUtil.checkUnLockStatus("zhlx");
        if (zhlx.isUnlock()) {
            mImageZhlxLock.setVisibility(View.GONE);
            mImageZhlxGo.setVisibility(View.VISIBLE);

            mImageZhlxLockExe.setVisibility(View.GONE);
            mImageZhlxGoExe.setVisibility(View.VISIBLE);
        } else {
            mImageZhlxLock.setVisibility(View.VISIBLE);
            mImageZhlxGo.setVisibility(View.GONE);

            mImageZhlxLockExe.setVisibility(View.VISIBLE);
            mImageZhlxGoExe.setVisibility(View.GONE);

            // Locktype "2" uses index_v on both variants here; any other value, including null,
            // uses the study/exercise images.
            boolean isUseNormalSL = "2".equals(zhlx.getLocktype());
            if (isUseNormalSL) {
                mImageZhlxLock.setImageResource(R.mipmap.index_v);
                mImageZhlxLockExe.setImageResource(R.mipmap.index_v);
            } else {
                mImageZhlxLock.setImageResource(R.mipmap.index_sp_study);
                mImageZhlxLockExe.setImageResource(R.mipmap.index_sp_exe);
            }
        }

        LockPointBean xc = LockUtil.checkUnLockStatus("xc");
        if (xc.isUnlock()) {
            mImageXcLock.setVisibility(View.GONE);
            mLinearXcLockExe.setVisibility(View.GONE);
            mTextXcExe.setVisibility(View.VISIBLE);
        } else {
            mImageXcLock.setVisibility(View.VISIBLE);
            mLinearXcLockExe.setVisibility(View.VISIBLE);
            mTextXcExe.setVisibility(View.GONE);

            // Unlike "zhlx", the exercise variant here uses index_v1 for locktype "2"; "sc" and
            // "tjz" below follow this pattern.
            boolean isUseNormalSL = "2".equals(xc.getLocktype());
            if (isUseNormalSL) {
                mImageXcLock.setImageResource(R.mipmap.index_v);
                mImageXcLockExe.setImageResource(R.mipmap.index_v1);
            } else {
                mImageXcLock.setImageResource(R.mipmap.index_sp_study);
                mImageXcLockExe.setImageResource(R.mipmap.index_sp_exe);
            }
        }

        LockPointBean sc = LockUtil.checkUnLockStatus("sc");
        if (sc.isUnlock()) {
            mImageScLock.setVisibility(View.GONE);
            mLinearScLockExe.setVisibility(View.GONE);
            mTextScExe.setVisibility(View.VISIBLE);
        } else {
            mImageScLock.setVisibility(View.VISIBLE);
            mLinearScLockExe.setVisibility(View.VISIBLE);
            mTextScExe.setVisibility(View.GONE);

            boolean isUseNormalSL = "2".equals(sc.getLocktype());
            if (isUseNormalSL) {
                mImageScLock.setImageResource(R.mipmap.index_v);
                mImageScLockExe.setImageResource(R.mipmap.index_v1);
            } else {
                mImageScLock.setImageResource(R.mipmap.index_sp_study);
                mImageScLockExe.setImageResource(R.mipmap.index_sp_exe);
            }
        }

        LockPointBean tjz = LockUtil.checkUnLockStatus("tjz");

        if (tjz.isUnlock()) {
            mImageTjzLock.setVisibility(View.GONE);
            mLinearTjzLockExe.setVisibility(View.GONE);
            mTextTjzExe.setVisibility(View.VISIBLE);
        } else {
            mImageTjzLock.setVisibility(View.VISIBLE);
            mLinearTjzLockExe.setVisibility(View.VISIBLE);
            mTextTjzExe.setVisibility(View.GONE);

            boolean isUseNormalSL = "2".equals(tjz.getLocktype());
            if (isUseNormalSL) {
                mImageTjzLock.setImageResource(R.mipmap.index_v);
                mImageTjzLockExe.setImageResource(R.mipmap.index_v1);
            } else {
                mImageTjzLock.setImageResource(R.mipmap.index_sp_study);
                mImageTjzLockExe.setImageResource(R.mipmap.index_sp_exe);
            }
        }

        // "mjtk" uses index_v on both variants for locktype "2" and index_s on both otherwise,
        // unlike the separate study/exercise images of the other categories.
        LockPointBean mjtk = LockUtil.checkUnLockStatus("mjtk");
        if (mjtk.isUnlock()) {
            mImageMjtkLock.setVisibility(View.GONE);
            mImageMjtkGo.setVisibility(View.VISIBLE);

            mImageMjtkLockExe.setVisibility(View.GONE);
            mImageMjtkGoExe.setVisibility(View.VISIBLE);
        } else {
            mImageMjtkLock.setVisibility(View.VISIBLE);
            mImageMjtkGo.setVisibility(View.GONE);

            mImageMjtkLockExe.setVisibility(View.VISIBLE);
            mImageMjtkGoExe.setVisibility(View.GONE);

            boolean isUseNormalSL = "2".equals(mjtk.getLocktype());
            if (isUseNormalSL) {
                mImageMjtkLock.setImageResource(R.mipmap.index_v);
                mImageMjtkLockExe.setImageResource(R.mipmap.index_v);
            } else {
                mImageMjtkLock.setImageResource(R.mipmap.index_s);
                mImageMjtkLockExe.setImageResource(R.mipmap.index_s);
            }
        }
    }

}
