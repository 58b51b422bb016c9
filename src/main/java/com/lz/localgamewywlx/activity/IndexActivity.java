/*
 * Hosts three tab fragments in fl_content and switches between them by show and hide, so each one
 * keeps its state while hidden. It also serves the fragments as a hub: the overlay frame for
 * floats, an action pending after a paid VIP purchase, sign-in results relayed to one listener, a
 * once-per-launch version-check flag, a stopped flag and the tap-statistics table. Request code 1
 * results go to the VIP action and code 0 results to account deletion.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.TjPointBean;
import com.lz.localgamewywlx.bean.UserAccountBean;
import com.lz.localgamewywlx.fragment.FragmentIndex;
import com.lz.localgamewywlx.fragment.FragmentMine;
import com.lz.localgamewywlx.fragment.FragmentZhuanTi;
import com.lz.localgamewywlx.interfac.IOnWxLoginOrBind;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: the home, topics and mine tabs under a tab bar, and the overlay frame in which
 * the tabs show their floats.
 */
public class IndexActivity extends BaseActivity {

    /**
     * The views whose taps are counted, by their path (see CustClickListener).
     */
    private static final Map<String, TjPointBean> TJ_POINTS = new HashMap<>();

    static {
        // Shared prefix of the home tab's content paths; a key matches only if the view path is
        // exactly equal.
        String home = "IndexActivity:FrameLayout/LinearLayout[0]/FrameLayout[0]/ScrollView[0]/LinearLayout[0]";
        TJ_POINTS.put(home + "/AppCompatImageView[0]", new TjPointBean("index_vip"));
        String[] modes = {"zhlx", "xc", "sc", "tjz", "mjtk"};
        // Each mode id is tied to the FrameLayout at its index in the second LinearLayout; for
        // example, i = 2 gives a key ending LinearLayout[1]/FrameLayout[2] with id index_sc.
        for (int i = 0; i < modes.length; i++) {
            TJ_POINTS.put(home + "/LinearLayout[1]/FrameLayout[" + i + "]", new TjPointBean("index_" + modes[i]));
        }
    }

    private FrameLayout mFrameFloat;

    private Fragment[] mFragments;

    private TextView[] mTextTabs;

    /**
     * -1 means no tab is shown yet, so the first selectTab(0) is not skipped as a repeat.
     */
    private int mIntCurrentTab = -1;

    private Runnable mRunnableAfterBuyVip;

    /**
     * True until versionCheck runs once on this instance.
     */
    private boolean mBooleanCanVercheck = true;

    /**
     * Set in onStop and cleared in onStart, so it is true while the screen is not visible.
     */
    private boolean mBooleanPageStop;

    private IOnWxLoginOrBind iOnWxLoginOrBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);

        mFrameFloat = findViewById(R.id.fl_float);

        mFragments = new Fragment[]{new FragmentIndex(), new FragmentZhuanTi(), new FragmentMine()};

        mTextTabs = new TextView[]{findViewById(R.id.tv_tab_index), findViewById(R.id.tv_tab_zhuanti), findViewById(R.id.tv_tab_mine)};

        for (int i = 0; i < mTextTabs.length; i++) {

            final int tab = i;

            mTextTabs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectTab(tab);
                }
            });
        }

        selectTab(0);
    }

    private void selectTab(int tab) {

        // Repeat taps on the current tab do nothing.
        if (tab == mIntCurrentTab) {

            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < mFragments.length; i++) {

            Fragment fragment = mFragments[i];

            if (i == tab) {

                // Fragments are added on their first selection and after that only shown or
                // hidden, never added again.
                if (!fragment.isAdded()) {

                    transaction.add(R.id.fl_content, fragment);
                }

                transaction.show(fragment);
            } else if (fragment.isAdded()) {

                transaction.hide(fragment);
            }

            // Every fragment gets the hint, so the ones left hidden see false.
            fragment.setUserVisibleHint(i == tab);

            mTextTabs[i].setTextColor(Color.parseColor(i == tab ? "#1e1413" : "#979eaf"));
        }

        // commitNow runs the transaction at once, so isAdded is already true on the next
        // selectTab.
        transaction.commitNow();

        mIntCurrentTab = tab;
    }

    public FrameLayout getmFrameFloat() {

        return mFrameFloat;
    }

    /**
     * The action to run once after a paid VIP purchase; null forgets the pending one.
     */
    public void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {

        mRunnableAfterBuyVip = runnableAfterBuyVip;
    }

    public boolean isCanVercheck() {

        return mBooleanCanVercheck;
    }

    /**
     * Checked once a launch.
     */
    @Override
    public void versionCheck() {

        // After this, isCanVercheck returns false until the activity is recreated.
        mBooleanCanVercheck = false;
    }

    public boolean ismBooleanPageStop() {

        return mBooleanPageStop;
    }

    public void setiOnWxLoginOrBind(IOnWxLoginOrBind iOnWxLoginOrBind) {

        this.iOnWxLoginOrBind = iOnWxLoginOrBind;
    }

    /**
     * A sign-in (WeChat or QR code) ended with this account: the user is stored, then the
     * registered listener is told.
     */
    public void onWxLoginOrBindResult(UserAccountBean accountBean) {

        // The id is stored before the listener runs, so the listener already reads the new id.
        SharedPreferencesUtil.getInstance(this).setUserid(accountBean.getUserid());

        // Without a registered listener, the sign-in is only stored.
        if (iOnWxLoginOrBind != null) {

            iOnWxLoginOrBind.onBindOrLoginResult(accountBean);
        }
    }

    public String getmStringShareInfo() {

        return getString(R.string.share_info);
    }

    public TjPointBean getTjPointBean(String viewPath) {

        // Exact string match; an unknown path gives null.
        return TJ_POINTS.get(viewPath);
    }

    @Override
    protected void onStart() {

        super.onStart();

        mBooleanPageStop = false;
    }

    @Override
    protected void onStop() {

        super.onStop();

        mBooleanPageStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Needs request code 1, RESULT_OK, a true paysuccess flag and a pending action; if any is
        // missing, the action stays pending.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("paysuccess", false) && mRunnableAfterBuyVip != null) {

            Runnable runnable = mRunnableAfterBuyVip;

            // Cleared before running, so the action runs at most once, even if it sets a new
            // pending action.
            mRunnableAfterBuyVip = null;

            runnable.run();
        } else if (requestCode == 0 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("zhuxiao_status", false)) {

            // The account was deleted (AccountActivity): the mine tab signs out.
            for (Fragment fragment : mFragments) {

                if (fragment instanceof FragmentMine) {

                    ((FragmentMine) fragment).onZhuXiaoSuccess();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // An open float is closed and emptied instead of leaving the screen.
        if (mFrameFloat.getVisibility() == View.VISIBLE) {

            mFrameFloat.setVisibility(View.GONE);

            mFrameFloat.removeAllViews();

            return;
        }

        super.onBackPressed();
    }
}
