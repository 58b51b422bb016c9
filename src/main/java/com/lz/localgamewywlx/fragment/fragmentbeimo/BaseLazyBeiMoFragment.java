/*
 * Lazily loads one page of the BeiMo list screen. Subclasses supply a layout, set up views in
 * initView and fetch data in onPageVisible. onPageVisible runs only when the page is visible and
 * past onActivityCreated. The prepared flag is set in onActivityCreated and cleared in
 * onDestroyView. onStart re-sends a true visibility hint, so a page that is already visible loads
 * again.
 */
package com.lz.localgamewywlx.fragment.fragmentbeimo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.localgamewywlx.activity.BeiMoListActivity;
import com.lz.localgamewywlx.utils.ShakeUtils.AntiShake;

public abstract class BaseLazyBeiMoFragment extends Fragment {


    View rootView;
    //是否初始化
    private boolean isPrepared;
    public AntiShake mAntiShake;
    public Gson mGson;

    public BeiMoListActivity mActivity;



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first inflated hierarchy is kept and returned on every later call, so a recreated
        // view reuses it and initView runs on it again.
        if (rootView == null) {

            rootView = inflater.inflate(onLayoutRes(), container, false);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a BeiMoListActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (BeiMoListActivity) getActivity();



    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化Gson,避免解析中每次new一个Gson对象
        mGson = new Gson();

        mAntiShake = new AntiShake();

        initView(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();


    }


    private void lazyLoad() {

        // A hint can arrive before onActivityCreated, before initView and Gson are ready; it is
        // dropped here and onStart delivers it again.
        if (!isPrepared) {
            return;
        }
        onPageVisible();

    }

    private void resetState() {
        isPrepared = false;
    }


    protected abstract int onLayoutRes();

    protected abstract void initView(View view);

    /**
     * 当界面可见的时候
     */
    protected abstract void onPageVisible();


}
