/*
 * Gives each tab fragment a lazy load hook: onPageVisible fires only while the tab is visible and
 * isPrepared is true. onActivityCreated sets isPrepared and onDestroyView clears it. The root view
 * is inflated once and reused when the view is recreated, while initView runs on every
 * onViewCreated with fresh Gson and AntiShake instances.
 */
package com.lz.localgamewywlx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.utils.ShakeUtils.AntiShake;

/**
 * Base of IndexActivity's tabs, loading as BaseLazyBeiMoFragment does: onPageVisible runs each
 * time the tab is shown or comes back, once the host activity has been created.
 */
public abstract class BaseLazyFragment extends Fragment {

    View rootView;

    private boolean isPrepared;

    public AntiShake mAntiShake;

    public Gson mGson;

    public IndexActivity mActivity;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint that arrives before onActivityCreated is dropped here; onStart replays it
        // once the page is prepared.
        if (isVisibleToUser && isPrepared) {
            onPageVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView hands back the same views after the view is recreated, and initView is
        // then called on them again.
        if (rootView == null) {
            rootView = inflater.inflate(onLayoutRes(), container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not IndexActivity.
        mActivity = (IndexActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // Replaying the hint makes onPageVisible run again each time a visible tab comes back to
        // the front.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops hints from firing onPageVisible while there is no view, until
        // onActivityCreated runs again.
        isPrepared = false;
    }

    protected abstract int onLayoutRes();

    protected abstract void initView(View view);

    protected abstract void onPageVisible();
}
