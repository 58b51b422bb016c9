/*
 * Shows the meanings of one word, given by the "word" and "mtype" extras, in a list loaded from
 * the server. An mtype of "xc" or "sc" picks the title, the query action and the mtype later
 * passed to ZsCardActivity. After a successful load, a toggle button shows or hides the example
 * sentences of all items together. A practice button appears only when the reply says questions
 * exist. It opens ZsCardActivity directly when the "tl_xc_zt" stamina check passes, or otherwise
 * through the no-stamina float, which may defer the launch until a VIP purchase result reaches
 * onActivityResult.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.WordDetailAdapter;
import com.lz.localgamewywlx.bean.WordDetailBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.view.FitSizeLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

public class WordDetailActivity extends BaseActivity {

    private FrameLayout mFrameFloat;
    /**
     * Launch held until a result with request code 1, RESULT_OK and paysuccess=true arrives; it
     * runs once and is then cleared.
     */
    private Runnable mRunnableAfterBuyVip;
    private WordDetailAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
     * the same list instance.
     */
    private List<WordDetailBean.ItemsBean> mListData;
    private String mStringWord;
    private String mStringMtype;
    private FitSizeLinearLayout mLinearShowLiJu;
    /**
     * Current state of the example-sentence toggle, applied to every item; it starts true because
     * each loaded item is marked to show examples.
     */
    private boolean mBooleanIsShowLiJu = true;
    private LinearLayout mLinearStartPractice;

    @Override
    protected void onResume() {
        super.onResume();
        versionCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        initView();
    }


    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        mStringWord = getIntent().getStringExtra("word");
        mStringMtype = getIntent().getStringExtra("mtype");

        // Both extras are needed, since the title, the query action and the practice mtype all
        // depend on them.
        if (TextUtils.isEmpty(mStringWord) || TextUtils.isEmpty(mStringMtype)) {
            this.finish();
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);

        mLinearShowLiJu = findViewById(R.id.ll_show_liju);
        // Both buttons stay hidden until the detail request succeeds.
        mLinearShowLiJu.setVisibility(View.GONE);
        mLinearShowLiJu.setOnClickListener(mClickListener);

        mLinearStartPractice = findViewById(R.id.ll_start_practice);
        mLinearStartPractice.setVisibility(View.GONE);
        mLinearStartPractice.setOnClickListener(mClickListener);


        TextView tv_title = findViewById(R.id.tv_title);
        // Only "xc" and "sc" set a title; any other mtype leaves the layout's own text.
        if ("xc".equals(mStringMtype)) {
            tv_title.setText("文言虚词");

        } else if ("sc".equals(mStringMtype)) {
            tv_title.setText("文言实词");
        }


        TextView textView = findViewById(R.id.tv_word);
        textView.setText(mStringWord);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        mListData = new ArrayList<WordDetailBean.ItemsBean>();
        // The adapter binds rows from mListData with the item_word_detail layout, so changes to
        // that list show after notifyDataSetChanged.
        mAdapter = new WordDetailAdapter(this, R.layout.item_word_detail, mListData);
        recyclerView.setAdapter(mAdapter);
        //触底回弹
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        getDetailInfo();
    }


    /**
     * Posts the word and an action to the server: "xc" uses queryXuciInfo and "sc" uses
     * queryShiciInfo. It returns early when either extra is empty, so no request goes out without
     * them.
     */
    private void getDetailInfo() {

        if (TextUtils.isEmpty(mStringWord) || TextUtils.isEmpty(mStringMtype)) {
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        if ("xc".equals(mStringMtype)) {
            params.put("action", "queryXuciInfo");

        } else if ("sc".equals(mStringMtype)) {
            params.put("action", "queryShiciInfo");
        }
        params.put("word", mStringWord);
        HttpUtil.getInstance().postFormRequest(WordDetailActivity.this, "https://app.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                WordDetailBean wordDetailBean = mGson.fromJson(result, WordDetailBean.class);
                if (wordDetailBean.getStatus() == 0) {

                    mLinearShowLiJu.setVisibility(View.VISIBLE);

                    // has_timu is compared as the string "1"; any other value, including null,
                    // hides the practice button.
                    if ("1".equals(wordDetailBean.getHas_timu())) {
                        mLinearStartPractice.setVisibility(View.VISIBLE);
                    } else {
                        mLinearStartPractice.setVisibility(View.GONE);
                    }

                    // Clearing before adding replaces the rows rather than appending, so a
                    // repeated load does not duplicate them.
                    mListData.clear();
                    List<WordDetailBean.ItemsBean> items = wordDetailBean.getItems();
                    if (items != null) {
                        for (WordDetailBean.ItemsBean itemsBean : items) {
                            // Each item is set to show examples, and mBooleanIsShowLiJu is reset
                            // to true below, keeping the items and the toggle in agreement after a
                            // reload.
                            itemsBean.setShowLiJu(true);
                        }
                        mListData.addAll(items);
                    }
                    mBooleanIsShowLiJu = true;
                    mAdapter.notifyDataSetChanged();

                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(WordDetailActivity.this, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });


    }

    private void onPageViewClick(View view) {
        if (mAntiShake.check(view)) {//click anti-shake
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back) {
            this.finish();

        } else if (id == R.id.ll_show_liju) {//切换例句的显示状态
            // The toggle does nothing on an empty list. Otherwise every item gets the opposite of
            // the current state before the flag flips. For example, with the flag true, all items
            // are set to hide examples and the flag becomes false; the background color then marks
            // the new state.
            if (mListData != null && mListData.size() > 0) {
                for (WordDetailBean.ItemsBean itemsBean : mListData) {
                    itemsBean.setShowLiJu(!mBooleanIsShowLiJu);
                }
                mBooleanIsShowLiJu = !mBooleanIsShowLiJu;
                mAdapter.notifyDataSetChanged();

                if (mBooleanIsShowLiJu) {
                    mLinearShowLiJu.setBackgroundColor(Color.parseColor("#8093bd"));

                } else {
                    mLinearShowLiJu.setBackgroundColor(Color.parseColor("#37446e"));
                }
            }

        } else if (id == R.id.ll_start_practice) {

            // Stamina is checked once at click time. The runnable holds the launch, so the direct
            // path and both float choices start the same screen.
            boolean hasTili = TiLiUtil.hasTili(this, "tl_xc_zt");
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WordDetailActivity.this, ZsCardActivity.class);
                    intent.putExtra("word", mStringWord);
                    // "xc" is passed on as mtype zhuanti and "sc" as zhuanti_sc; any other mtype
                    // sends no mtype extra.
                    if ("xc".equals(mStringMtype)) {
                        intent.putExtra("mtype", "zhuanti");
                    } else if ("sc".equals(mStringMtype)) {
                        intent.putExtra("mtype", "zhuanti_sc");
                    }
                    startActivity(intent);
                }
            };

            if (hasTili) {
                runnable.run();
            } else {
                FloatShowUtil.showNoTiliFloat(WordDetailActivity.this, "tl_xc_zt", mFrameFloat, false, new IOnBtnClick() {
                    @Override
                    public void onClick(Object... object) {
                        if (object == null || object.length < 1) {
                            return;
                        }
                        // The first float argument picks the path: 0 launches practice at once, 1
                        // stores the launch until a successful purchase result, and other values
                        // do nothing.
                        int status = (int) object[0];
                        if (status == 0) {
                            runnable.run();
                        } else if (status == 1) {//vip
                            setmRunnableAfterBuyVip(new Runnable() {
                                @Override
                                public void run() {
                                    runnable.run();
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    /**
     * Replaces any earlier deferred action, so only the latest one can run.
     */
    public void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = runnableAfterBuyVip;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Request code 1 with RESULT_OK and paysuccess=true runs the deferred launch once, then
        // nulls it so a later result cannot replay it.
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
