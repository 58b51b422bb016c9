/*
 * Second tab page: it fetches a list from the server each time it becomes visible and shows it in
 * a RecyclerView as rows of up to four items. initView creates the empty list and adapter.
 * onPageVisible schedules getZhuanTiListData 150 ms later on the main thread. The response
 * callback regroups the flat items into row beans before refreshing the adapter.
 * mBooleanIsGettingData keeps a second request from starting while one is pending.
 */
package com.lz.localgamewywlx.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.ShiCiListAdapter;
import com.lz.localgamewywlx.bean.XuCiShiCiListBean;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

public class FragmentZhuanTi_ShiCi extends BaseFragmentZhuanTiInner {
    /**
     * Bound to the main looper, so the delayed fetch runs on the UI thread.
     */
    private Handler mHandler;
    /**
     * Set when a request starts and cleared in both callbacks; while it is set, further visible
     * events fetch nothing.
     */
    private boolean mBooleanIsGettingData;
    /**
     * Each element is one display row, whose rowItems hold the actual items.
     */
    private List<XuCiShiCiListBean> mListData;
    private ShiCiListAdapter mAdapter;

    public FragmentZhuanTi_ShiCi() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_shici;
    }

    @Override
    protected void onPageVisible() {
        // Every visible event refetches and replaces the list after a 150 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getZhuanTiListData();
            }
        }, 150);
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        mListData = new ArrayList<>();
        mAdapter = new ShiCiListAdapter(mActivity, R.layout.item_shici, mListData);
        recyclerview.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerview, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);//上下滑动弹性效果
    }

    /**
     * 获取数据
     */
    private void getZhuanTiListData() {
        if (mBooleanIsGettingData) {
            return;
        }
        mBooleanIsGettingData = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryShiciList");
        // Posts a form with action queryShiciList; one of the two callbacks below handles the
        // outcome.
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String msg) throws Exception {
                mBooleanIsGettingData = false;
                XuCiShiCiListBean jsonBean = mGson.fromJson(msg, XuCiShiCiListBean.class);
                // Status 0 means success. Any other status hands the raw response to
                // RequestFailStausUtil and leaves the rows already shown.
                if (jsonBean.getStatus() == 0) {
                    // Rows are rebuilt from scratch, so a null items list leaves the page empty.
                    mListData.clear();
                    List<XuCiShiCiListBean.ItemsBean> listData = jsonBean.getItems();
                    if (listData != null) {
                        //每行4个
                        List<XuCiShiCiListBean.ItemsBean> listTag = null;
                        for (int i = 0; i < listData.size(); i++) {
                            // A new row bean starts at every fourth item, so 10 items give rows of
                            // 4, 4 and 2. listTag is set at i = 0 before anything is added.
                            if (i % 4 == 0) {
                                XuCiShiCiListBean item = new XuCiShiCiListBean();
                                listTag = new ArrayList<>();
                                item.setRowItems(listTag);
                                mListData.add(item);
                            }
                            if (listTag != null) {
                                listTag.add(listData.get(i));
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, msg);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Clearing the flag lets the next visible event retry.
                mBooleanIsGettingData = false;
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }
}
