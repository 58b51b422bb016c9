/*
 * Shows three levels of fragments in a swipeable pager under a row of three tappable title tabs,
 * and opens on the page chosen by the launching intent. The tabs and the pager stay in step in
 * both directions: a tab tap moves the pager, and each page change restyles the tabs through
 * setTitleStatus. A fragment can store a runnable with setmRunnableAfterBuyVip, which runs once
 * when a payment result with request code 1 reports success.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.fragment.fragmentbeimo.BaseLazyBeiMoFragment;
import com.lz.localgamewywlx.fragment.fragmentbeimo.FragmentBeiMoChuJi;
import com.lz.localgamewywlx.fragment.fragmentbeimo.FragmentBeiMoGaoJi;
import com.lz.localgamewywlx.fragment.fragmentbeimo.FragmentBeiMoZhongJi;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;

import java.util.ArrayList;

public class BeiMoListActivity extends BaseActivity {
    /**
     * Overlay container built in initView and handed out through getmFrameFloat; it is null until
     * onCreate has run.
     */
    private FrameLayout mFrameFloat;
    private LinearLayout mLinearChuJiTitle;
    private TextView mTextChuJiTitle;
    private View mViewChuJiLine;
    private LinearLayout mLinearZhongJiTitle;
    private TextView mTextZhongJiTitle;
    private View mViewZhongJiLine;
    private LinearLayout mLinearGaoJiTitle;
    private TextView mTextGaoJiTitle;
    private View mViewGaoJiLine;

    /**
     * Each tab is a linear layout holding a text view and an underline view, and only the current
     * page's underline is visible.
     */
    private ViewPager mViewpager;
    private FragmentBeiMoChuJi mFragmenChuJi;
    private FragmentBeiMoZhongJi mFragmentZhongJi;
    private FragmentBeiMoGaoJi mFragmentGaoJi;

    public FrameLayout getmFrameFloat() {
        return mFrameFloat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bei_mo_list);
        initView();
    }

    private void initView() {
        // All UI setup happens here once, so every view field is valid only after setContentView
        // in onCreate.
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        mFrameFloat = findViewById(R.id.fl_float);

        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(mClickListener);

        mLinearChuJiTitle = findViewById(R.id.ll_chuji_title);
        mTextChuJiTitle = findViewById(R.id.tv_chuji_title);
        mViewChuJiLine = findViewById(R.id.view_chuji_line);
        mLinearZhongJiTitle = findViewById(R.id.ll_zhongji_title);
        mTextZhongJiTitle = findViewById(R.id.tv_zhongji_title);
        mViewZhongJiLine = findViewById(R.id.view_zhongji_line);
        mLinearGaoJiTitle = findViewById(R.id.ll_gaoji_title);
        mTextGaoJiTitle = findViewById(R.id.tv_gaoji_title);
        mViewGaoJiLine = findViewById(R.id.view_gaoji_line);

        mViewpager = findViewById(R.id.viewpager);

        mFragmenChuJi = new FragmentBeiMoChuJi();
        mFragmentZhongJi = new FragmentBeiMoZhongJi();
        mFragmentGaoJi = new FragmentBeiMoGaoJi();
        // The order added here fixes the page index: 0, 1 and 2 match the first, second and third
        // tabs in setTitleStatus and onPageViewClick.
        fragments.add(mFragmenChuJi);
        fragments.add(mFragmentZhongJi);
        fragments.add(mFragmentGaoJi);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The three titles line up with the three fragments, since getPageTitle indexes this array
        // by the same position.
        MyPagerAdapter adapter = new MyPagerAdapter(supportFragmentManager, new String[]{"1", "2", "3"}, fragments);
        mViewpager.setAdapter(adapter);
        // With three pages the limit is 2, so every page stays created once built, whichever page
        // is current.
        mViewpager.setOffscreenPageLimit(fragments.size() - 1);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitleStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewpager.addOnPageChangeListener(onPageChangeListener);


        // Extra is 1-based while pages are 0-based; the default 1 opens page 0, and classid 3
        // opens page 2.
        int classid = getIntent().getIntExtra("classid", 1);
        mViewpager.setCurrentItem(classid - 1);
        // Called directly because the listener only hears of actual page changes: with the default
        // classid the pager is already on page 0, so no callback fires and the tabs would stay
        // unstyled. A classid outside 1 to 3 matches no case there, leaving every tab unselected.
        setTitleStatus(classid - 1);
        mLinearChuJiTitle.setOnClickListener(mClickListener);
        mLinearZhongJiTitle.setOnClickListener(mClickListener);
        mLinearGaoJiTitle.setOnClickListener(mClickListener);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // versionCheck is inherited, and running it on each resume repeats it whenever the
        // activity returns to the front.
        versionCheck();
    }

    /**
     * First resets all three tabs to 19dip, the normal color and a hidden underline, then
     * enlarges, recolors and underlines only the tab at position; resetting first means the
     * earlier selection needs no tracking.
     */
    private void setTitleStatus(int position) {
        mTextChuJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        mTextZhongJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        mTextGaoJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        int titleColor = Color.parseColor("#37446e");
        int titleSelectColor = Color.parseColor("#1e1413");
        mTextChuJiTitle.setTextColor(titleColor);
        mTextZhongJiTitle.setTextColor(titleColor);
        mTextGaoJiTitle.setTextColor(titleColor);
        mViewChuJiLine.setVisibility(View.INVISIBLE);
        mViewZhongJiLine.setVisibility(View.INVISIBLE);
        mViewGaoJiLine.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                mTextChuJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                mTextChuJiTitle.setTextColor(titleSelectColor);
                mViewChuJiLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTextZhongJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                mTextZhongJiTitle.setTextColor(titleSelectColor);
                mViewZhongJiLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTextGaoJiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                mTextGaoJiTitle.setTextColor(titleSelectColor);
                mViewGaoJiLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Built once with the activity, and shared by the back button and all three tabs, which
     * onPageViewClick tells apart by view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    private void onPageViewClick(View v) {
        // When the inherited anti-shake check returns true the click is dropped, so rapid repeat
        // taps do nothing.
        if (mAntiShake.check(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_chuji_title:
                if (mViewpager == null) {
                    return;
                }
                // Tapping the tab of the current page is ignored; otherwise setCurrentItem fires
                // onPageSelected, which restyles the tabs.
                if (mViewpager.getCurrentItem() == 0) {
                    return;
                }
                mViewpager.setCurrentItem(0);
                break;
            case R.id.ll_zhongji_title:
                if (mViewpager == null) {
                    return;
                }
                if (mViewpager.getCurrentItem() == 1) {
                    return;
                }
                mViewpager.setCurrentItem(1);
                break;
            case R.id.ll_gaoji_title:
                if (mViewpager == null) {
                    return;
                }
                if (mViewpager.getCurrentItem() == 2) {
                    return;
                }
                mViewpager.setCurrentItem(2);
                break;

        }
    }


//viewpager适配器

    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Labels returned by getPageTitle; a position beyond its length would throw.
         */
        private String[] titles;
        /**
         * Holds the same list object the activity passes in, so getItem and getCount read the
         * activity's fragments.
         */
        ArrayList<BaseLazyBeiMoFragment> fragments;

        public MyPagerAdapter(FragmentManager fm, String[] titles, ArrayList<BaseLazyBeiMoFragment> frags) {
            super(fm);
            this.titles = titles;
            this.fragments = frags;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Empty without calling super, so a page leaving the offscreen range keeps its fragment
         * attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returns the ready instances made in initView rather than new ones; the adapter calls
         * this only for pages it has not yet added.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * At most one pending action; a new call to setmRunnableAfterBuyVip replaces any earlier one
     * that has not run.
     */
    private Runnable mRunnableAfterBuyVip;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data returns here, and any pending runnable stays stored for a later
        // successful payment.
        if (data == null) {
            return;
        }
        // Only request code 1 with RESULT_OK and a true paysuccess extra counts as a success;
        // other results leave the runnable untouched.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            boolean paysuccess = data.getBooleanExtra("paysuccess", false);
            if (paysuccess) {
                // 支付成功后执行一次回调
                if (mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    // Cleared after running so a second success result does not repeat the action.
                    mRunnableAfterBuyVip = null;
                }
            }
        }
    }


    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    /**
     * Instance initializer runs before onCreate, so the list exists by the time initView fills it,
     * even though it is declared last.
     */
    private ArrayList<BaseLazyBeiMoFragment> fragments = new ArrayList<>();
}
