/*
 * First tab page: it fetches a list from the server whenever it becomes visible and shows one item
 * per adapter entry in a RecyclerView. onPageVisible schedules getZhuanTiListData 150 ms later on
 * the main-looper Handler. The success callback parses the JSON with mGson and replaces the
 * contents of mListData before notifying the adapter. mBooleanIsGettingData blocks overlapping
 * requests until either callback clears it.
 */
package com.lz.localgamewywlx.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.XuCiListAdapter;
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

public class FragmentZhuanTi_XuCi extends BaseFragmentZhuanTiInner {
    private Handler mHandler;
    /**
     * Set when a request starts and cleared in both callbacks; while it is set, visible events
     * start no new request.
     */
    private boolean mBooleanIsGettingData;
    /**
     * The list handed to the adapter in initView, refilled in place on each successful response.
     */
    private List<XuCiShiCiListBean.ItemsBean> mListData;
    private XuCiListAdapter mAdapter;

    public FragmentZhuanTi_XuCi() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_xuci;
    }

    @Override
    protected void onPageVisible() {
        // The fetch runs 150 ms after each visible event, so the list is reloaded on every return
        // to this tab.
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
        mAdapter = new XuCiListAdapter(mActivity, R.layout.item_xuci, mListData);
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
        params.put("action", "queryXuciList");
        // Posts a form with action queryXuciList; one of the two callbacks below handles the
        // outcome.
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.quizserver.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String msg) throws Exception {
                mBooleanIsGettingData = false;
                XuCiShiCiListBean jsonBean = mGson.fromJson(msg, XuCiShiCiListBean.class);
                // Only status 0 replaces the list. Other statuses go to RequestFailStausUtil with
                // the raw response and keep the current items.
                if (jsonBean.getStatus() == 0) {
                    mListData.clear();
                    List<XuCiShiCiListBean.ItemsBean> listData = jsonBean.getItems();
                    if (listData != null) {
                        // Items are shown exactly as received, without the four-per-row grouping
                        // used by the other tab.
                        mListData.addAll(listData);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, msg);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Clearing the flag lets the next visible event try again.
                mBooleanIsGettingData = false;
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }
}
