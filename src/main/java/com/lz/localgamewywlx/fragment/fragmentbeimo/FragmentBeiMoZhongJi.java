/*
 * Shows the classid 2 list in a vertical RecyclerView with overscroll. Every time the base class
 * reports the page visible, it posts queryArticleList with classid 2. Status 0 refills the shared
 * list in place and redraws; otherwise the raw response goes to the error handler.
 */
package com.lz.localgamewywlx.fragment.fragmentbeimo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.BeiMoListAdapter;
import com.lz.localgamewywlx.bean.BeiMoListBean;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

public class FragmentBeiMoZhongJi extends BaseLazyBeiMoFragment {



    private BeiMoListAdapter mAdapter;

    private List<BeiMoListBean.ItemsBean> mListData;
    /**
     * Guards against concurrent requests when visibility hints repeat; it is true from send until
     * either callback runs.
     */
    private boolean mBooleanIsGetListData;







    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_biemo_zhongji;
    }

    @Override
    protected void initView(View view) {

        RecyclerView mRecyclerview = view.findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mActivity));

        // Both callbacks clear and refill this list in place before notifying the adapter that was
        // constructed with it.
        mListData = new ArrayList<>();

        mAdapter = new BeiMoListAdapter(mActivity,R.layout.item_beimo_list,mListData);
        mRecyclerview.setAdapter(mAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerview, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

    }

    @Override
    protected void onPageVisible() {
        getListData();
    }




    /*
        获取列表
        ///    参数：
        ///   action：queryArticleList
        ///    classid：分类id，1=初级背默，2=中级背默，3=高级背默
    */
    private void getListData(){
        if (mBooleanIsGetListData){
            return;
        }
        mBooleanIsGetListData = true;

        HashMap<String,String> params = new HashMap<>();
        params.put("action","queryArticleList");
        // Classid 2 per the ids listed above; the ChuJi page sends 1 and the GaoJi page sends 3.
        params.put("classid","2");

        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.idiom-game.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String json) throws Exception {
                // The flag is released before fromJson, so a parse exception cannot leave loading
                // blocked.
                mBooleanIsGetListData = false;
                BeiMoListBean bean = mGson.fromJson(json,BeiMoListBean.class);
                if (bean.getStatus() == 0){
                    mListData.clear();
                    // If items is null, the list stays empty after the clear and no rows are
                    // shown.
                    if (bean.getItems() != null){
                        mListData.addAll(bean.getItems());
                    }
                    mAdapter.notifyDataSetChanged();


                }else{

                    // A nonzero status keeps the current rows and forwards the raw json to the
                    // shared error handler.
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity,json);
                }

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed request keeps the current rows and only shows a toast; the next
                // visibility hint tries again.
                mBooleanIsGetListData = false;

                ToastUtils.showShortToast("请检查当前网络!");

            }
        });



    }

}
