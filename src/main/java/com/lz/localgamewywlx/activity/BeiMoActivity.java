/*
 * Shows one article looked up by the "aid" intent extra. initView binds the views and calls
 * getArticleInfo, whose success callback stores the returned ArticleDetailBean, URL-decodes its
 * fields and fills the title, the author line and two scrollable text panes. Taps go through
 * mClickListener to onPageViewClick, which switches between the two panes, opens
 * BeiMoDetailActivity with the stored bean, or opens CeYanActivity. Entry to CeYanActivity is
 * gated by TiLiUtil.hasTili. When that check fails, a float from FloatShowUtil either lets the
 * user in at once or parks the entry in mRunnableAfterBuyVip, which onActivityResult runs once
 * after a successful payment result.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.ArticleDetailBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TextFormatUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.view.FitSizeTextView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

/**
 * 原文-背墨界面
 */
public class BeiMoActivity extends BaseActivity {
    private TextView mTextTitle, mTextAuthor;
    private TextView mTextYuanWenContent, mTextZhuShiContent;
    private FitSizeTextView mTextYuanWen, mTextZhuShi;
    private ScrollView mScrollYuanWen, mScrollZhuShi;
    /**
     * Decoded texts for the two panes. Both stay null until a successful response, and the pane
     * toggles in onPageViewClick refuse to act while either is empty.
     */
    private String mStringZhengWen, mStringZhuShi;

    private FrameLayout mFrameFloat;

    /**
     * Set only when the response status is 0. The two launch buttons do nothing while it is null.
     */
    private ArticleDetailBean mArticleDetailBean;

    /**
     * Holds at most one pending action. A later setmRunnableAfterBuyVip call replaces it, and
     * onActivityResult clears it after running it.
     */
    private Runnable mRunnableAfterBuyVip;//购买vip后要执行的操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bei_mo);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        versionCheck();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // A missing or empty id finishes the activity, but this method keeps running.
        // getArticleInfo repeats the empty check, so no request is sent.
        String aid = getIntent().getStringExtra("aid");
        if (TextUtils.isEmpty(aid)) {
            finish();
        }

        mFrameFloat = findViewById(R.id.fl_float);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(mClickListener);

        FrameLayout flStartMoXie = findViewById(R.id.fl_start_moxie);
        flStartMoXie.setOnClickListener(mClickListener);

        FrameLayout flStartCeYan = findViewById(R.id.fl_start_ceyan);
        flStartCeYan.setOnClickListener(mClickListener);

        mTextTitle = findViewById(R.id.tv_title);
        mTextAuthor = findViewById(R.id.tv_author);

        mTextYuanWenContent = findViewById(R.id.tv_yuanwen_content);
        mTextZhuShiContent = findViewById(R.id.tv_zhushi_content);

        mTextYuanWen = findViewById(R.id.tv_yuanwen);
        mTextZhuShi = findViewById(R.id.tv_zhushi);

        mTextYuanWen.setOnClickListener(mClickListener);
        mTextZhuShi.setOnClickListener(mClickListener);

        mScrollYuanWen = findViewById(R.id.scrollview_yuanwen);
        mScrollZhuShi = findViewById(R.id.scrollview_zhushi);

        // 增加ios回弹效果
        OverScrollDecoratorHelper.setUpOverScroll(mScrollYuanWen);
        OverScrollDecoratorHelper.setUpOverScroll(mScrollZhuShi);

        // Both panes start INVISIBLE, which keeps their layout space but shows nothing until the
        // article text arrives.
        mScrollYuanWen.setVisibility(View.INVISIBLE);
        mScrollZhuShi.setVisibility(View.INVISIBLE);

        //获取文章信息
        getArticleInfo(aid);
    }

    /**
     * Posts a form with action and aid fields, and the callback parses the reply with mGson into
     * ArticleDetailBean before touching the views. Every view field must therefore be bound by
     * initView before this is called.
     */
    private void getArticleInfo(String aid) {
        if (TextUtils.isEmpty(aid)) {
            return;
        }

        HashMap<String, String> userMap = new HashMap<String, String>();
        userMap.put("action", "queryArticleInfo");
        userMap.put("aid", aid);
        HttpUtil.getInstance().postFormRequest(BeiMoActivity.this, "https://app.example//miniapp/wyw/wyw.ashx", userMap, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                ArticleDetailBean articleDetailBean = mGson.fromJson(result, ArticleDetailBean.class);
                // A non-zero status leaves all fields and panes untouched and hands the raw reply
                // to RequestFailStausUtil.
                if (articleDetailBean.getStatus() == 0) {
                    mArticleDetailBean = articleDetailBean;

                    String title = articleDetailBean.getTitle();
                    // Each field is URL-decoded only when non-empty, so a null or empty value
                    // becomes "" and is never passed to URLDecoder.
                    title = TextUtils.isEmpty(title) ? "" : URLDecoder.decode(title);
                    String author = articleDetailBean.getAuthor();
                    author = TextUtils.isEmpty(author) ? "" : URLDecoder.decode(author);
                    String chaodai = articleDetailBean.getChaodai();
                    chaodai = TextUtils.isEmpty(chaodai) ? "" : URLDecoder.decode(chaodai);

                    mTextTitle.setText(title);
                    // With both parts empty the line still shows the separator; for example, ""
                    // and "" give " · ".
                    mTextAuthor.setText(chaodai + " · " + author);

                    mStringZhengWen = articleDetailBean.getZhengwen();
                    //对正文进行解码
                    mStringZhengWen = TextUtils.isEmpty(mStringZhengWen) ? "" : URLDecoder.decode(mStringZhengWen);

                    mStringZhuShi = articleDetailBean.getZhushi();
                    mStringZhuShi = TextUtils.isEmpty(mStringZhuShi) ? "" : URLDecoder.decode(mStringZhuShi);

                    //设置文字
                    TextFormatUtil.setDGStoryText(BeiMoActivity.this, mTextYuanWenContent, mStringZhengWen, 7, 30);
                    TextFormatUtil.setDGStoryText(BeiMoActivity.this, mTextZhuShiContent, mStringZhuShi, 1, 15);

                    // After loading, the first pane shows and the second is GONE, which matches
                    // the tab state that the toggles in onPageViewClick switch between.
                    mScrollYuanWen.setVisibility(View.VISIBLE);
                    mScrollZhuShi.setVisibility(View.GONE);
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(BeiMoActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A network failure only shows a toast. The panes stay INVISIBLE and the bean
                // stays null, so the other buttons stay inert.
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }

    /**
     * Every clickable view in this screen shares this listener, which forwards to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View v) {
        // When mAntiShake.check returns true, the click is ignored.
        if (mAntiShake.check(v)) {

        } else {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_yuanwen) {
                // Both texts must be non-empty before either pane can be shown, so an article
                // missing one of them keeps the initial pane fixed.
                if (TextUtils.isEmpty(mStringZhuShi) || TextUtils.isEmpty(mStringZhengWen)) {
                    return;
                }
                mScrollZhuShi.setVisibility(View.GONE);
                mScrollYuanWen.setVisibility(View.VISIBLE);
                mTextYuanWen.setBackgroundColor(Color.parseColor("#deb98b"));
                mTextZhuShi.setBackgroundColor(Color.parseColor("#d7dae0"));
            } else if (id == R.id.tv_zhushi) {
                if (TextUtils.isEmpty(mStringZhuShi) || TextUtils.isEmpty(mStringZhengWen)) {
                    return;
                }
                mScrollZhuShi.setVisibility(View.VISIBLE);
                mScrollYuanWen.setVisibility(View.GONE);
                mTextZhuShi.setBackgroundColor(Color.parseColor("#deb98b"));
                mTextYuanWen.setBackgroundColor(Color.parseColor("#d7dae0"));
            } else if (id == R.id.fl_start_moxie) {
                // The bean is passed as a Serializable under "article" with its fields still
                // encoded, and BeiMoDetailActivity decodes them itself.
                if (mArticleDetailBean == null) {
                    return;
                }
                Intent intent = new Intent(BeiMoActivity.this, BeiMoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("article", mArticleDetailBean);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (id == R.id.fl_start_ceyan) {
                if (mArticleDetailBean == null) {
                    return;
                }

                //进入测验界面
                final Runnable intoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BeiMoActivity.this, CeYanActivity.class);
                        // Title and aid are passed as stored in the bean, without the URL decoding
                        // applied for display here.
                        intent.putExtra("title", mArticleDetailBean.getTitle());
                        intent.putExtra("aid", mArticleDetailBean.getAid());
                        startActivity(intent);
                    }
                };

                // TiLiUtil.hasTili decides whether the quiz opens directly. Otherwise the float
                // shown in mFrameFloat drives the choice through the callback below.
                if (TiLiUtil.hasTili(this, "tl_cy")) {
                    intoRunnable.run();
                } else {
                    FloatShowUtil.showNoTiliFloat(this, "tl_cy", mFrameFloat, false, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... values) {
                            // The first value is read as an int: 0 enters now, and 1 defers entry
                            // until a successful payment result. Any other value, or a call with
                            // no values, does nothing.
                            if (values != null && values.length >= 1) {
                                int type = (int) values[0];
                                if (type == 0) {
                                    intoRunnable.run();
                                } else if (type == 1) {
                                    setmRunnableAfterBuyVip(new Runnable() {
                                        @Override
                                        public void run() {
                                            intoRunnable.run();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the action to run after a successful payment, replacing any earlier one.
     */
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 1, RESULT_OK and a true "paysuccess" extra runs the
        // pending action. Any other result keeps the action for a later one.
        if (data == null) {
            return;
        }
        if (1 == requestCode && RESULT_OK == resultCode) {
            if (data.getBooleanExtra("paysuccess", false)) {
                //购买vip后执行的操作
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    // Cleared after running, so a repeated success result cannot enter the quiz
                    // twice.
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }
}
