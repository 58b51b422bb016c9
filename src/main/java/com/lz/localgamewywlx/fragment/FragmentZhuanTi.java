/*
 * Hosts a two-page ViewPager of child list fragments, with two tappable title rows above it, and
 * keeps the highlighted title in step with the page shown. The pages and the adapter are built
 * lazily on the first onPageVisible call. Later visible calls only pass visibility on to the
 * current child. A page index given to setmIntWillSelctPage is held in mIntWillSelctPage and
 * applied, then reset to -1, once the pages exist. Title taps and swipes both end in a page
 * change, whose listener calls setTitleStatus.
 */
package com.lz.localgamewywlx.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;

import java.util.ArrayList;

public class FragmentZhuanTi extends BaseLazyFragment {
    private LinearLayout mLinearXuChiTitle;
    private ImageView mImageXuCiLeft;
    private ImageView mImageXuCiRight;
    private TextView mTextXuCiTitle;
    private LinearLayout mLinearShiChiTitle;
    private ImageView mImageShiCiLeft;
    private ImageView mImageShiCiRight;
    private TextView mTextShiCiTitle;
    private ViewPager mViewpager;
    /**
     * Set true in initView and cleared on the first onPageVisible, so startInitPages runs on the
     * first visible call after initView.
     */
    private boolean mBooleanIsFirstVisible;
    /**
     * Routes clicks on both title rows to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };
    private FragmentZhuanTi_XuCi mFragmentXuCi;
    private FragmentZhuanTi_ShiCi mFragmentShiCi;
    /**
     * Child pages in tab order: index 0 is XuCi and index 1 is ShiCi. The same list object is
     * handed to MyPagerAdapter, and every page index check here is bounded by its size.
     */
    private ArrayList<BaseFragmentZhuanTiInner> fragments = new ArrayList<>();
    /**
     * Pending page index to show; -1 means none. A value outside 0 to fragments.size()-1 is kept
     * but never applied.
     */
    private int mIntWillSelctPage = -1;

    /**
     * May be called before the pages exist; the index takes effect on the next onPageVisible, e.g.
     * 1 switches to the second tab and highlights its title.
     */
    public void setmIntWillSelctPage(int toPagePosition) {
        mIntWillSelctPage = toPagePosition;
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_zhuanti;
    }

    @Override
    protected void initView(View view) {
        mBooleanIsFirstVisible = true;
        mLinearXuChiTitle = view.findViewById(R.id.ll_xuci_title);
        mImageXuCiLeft = view.findViewById(R.id.iv_xuci_left);
        mImageXuCiRight = view.findViewById(R.id.iv_xuci_right);
        mTextXuCiTitle = view.findViewById(R.id.tv_xuci_title);
        mLinearShiChiTitle = view.findViewById(R.id.ll_shici_title);
        mImageShiCiLeft = view.findViewById(R.id.iv_shici_left);
        mImageShiCiRight = view.findViewById(R.id.iv_shici_right);
        mTextShiCiTitle = view.findViewById(R.id.tv_shici_title);
        mViewpager = view.findViewById(R.id.viewpager);
    }

    @Override
    protected void onPageVisible() {
        //检查版本更新
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }
        // The first visible call builds the pages. Later calls tell the current child it is
        // visible, but only when the activity reports it is not stopped.
        if (mBooleanIsFirstVisible) {
            mBooleanIsFirstVisible = false;
            startInitPages();
        } else {
            int checkedPageIndex = mViewpager.getCurrentItem();
            if (checkedPageIndex < fragments.size()) {
                if (mActivity != null) {
                    if (!mActivity.ismBooleanPageStop()) {
                        //通知当前子页面可见
                        fragments.get(checkedPageIndex).setUserVisibleHint(true);
                    }
                }
            }
        }
        // Applies a pending index that was set after the pages were built. On the first visit
        // startInitPages has already used it and reset it to -1, so this block is skipped.
        if (mIntWillSelctPage >= 0) {
            if (mIntWillSelctPage < fragments.size()) {
                mViewpager.setCurrentItem(mIntWillSelctPage);
                setTitleStatus(mIntWillSelctPage);
                mIntWillSelctPage = -1;
            }
        }
    }

    private void startInitPages() {
        mFragmentXuCi = new FragmentZhuanTi_XuCi();
        mFragmentShiCi = new FragmentZhuanTi_ShiCi();
        fragments.add(mFragmentXuCi);
        fragments.add(mFragmentShiCi);
        FragmentManager fm = getChildFragmentManager();
        // The titles "1" and "2" are read only by getPageTitle and must cover every index of
        // fragments.
        MyPagerAdapter adapter = new MyPagerAdapter(fm, new String[]{"1","2"}, fragments);
        mViewpager.setAdapter(adapter);
        // With two pages the limit is 1, so the neighbouring page stays alive and both children
        // remain created.
        mViewpager.setOffscreenPageLimit(fragments.size() -1);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title highlight in step for swipes and for the setCurrentItem calls
                // made by title taps.
                setTitleStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewpager.addOnPageChangeListener(listener);
        // Uses a valid pending index, otherwise starts on page 0. setTitleStatus is called
        // directly because setCurrentItem to the item already shown does not fire onPageSelected.
        if (mIntWillSelctPage >= 0 && mIntWillSelctPage < fragments.size()) {
            mViewpager.setCurrentItem(mIntWillSelctPage);
            setTitleStatus(mIntWillSelctPage);
            mIntWillSelctPage = -1;
        } else {
            mViewpager.setCurrentItem(0);
            setTitleStatus(0);
        }
        // Title listeners are attached only after the adapter is set, so a tap always reaches a
        // populated pager.
        mLinearShiChiTitle.setOnClickListener(mClickListener);
        mLinearXuChiTitle.setOnClickListener(mClickListener);
    }

    /**
     * First resets both titles to the unselected look: 17dip, normal color, side images hidden.
     * Then the title at position is enlarged to 18dip, recolored and given its images. Any
     * position other than 0 or 1 leaves both titles unselected.
     */
    private void setTitleStatus(int position) {
        mTextXuCiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTextShiCiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        int titleColor = Color.parseColor("#37446e");
        int titleSelectColor = Color.parseColor("#1e1413");
        mTextXuCiTitle.setTextColor(titleColor);
        mTextShiCiTitle.setTextColor(titleColor);
        mImageXuCiLeft.setVisibility(View.INVISIBLE);
        mImageXuCiRight.setVisibility(View.INVISIBLE);
        mImageShiCiLeft.setVisibility(View.INVISIBLE);
        mImageShiCiRight.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                mTextXuCiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                mTextXuCiTitle.setTextColor(titleSelectColor);
                mImageXuCiLeft.setVisibility(View.VISIBLE);
                mImageXuCiRight.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTextShiCiTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                mTextShiCiTitle.setTextColor(titleSelectColor);
                mImageShiCiLeft.setVisibility(View.VISIBLE);
                mImageShiCiRight.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onPageViewClick(View view) {
        // A click for which mAntiShake.check returns true is dropped.
        if (mAntiShake.check(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_xuci_title:
                if (mViewpager == null) {
                    return;
                }
                // Tapping the tab already shown does nothing. Otherwise the page change listener
                // updates the titles.
                if (mViewpager.getCurrentItem() == 0) {
                    return;
                }
                mViewpager.setCurrentItem(0);
                break;
            case R.id.ll_shici_title:
                if (mViewpager == null) {
                    return;
                }
                if (mViewpager.getCurrentItem() == 1) {
                    return;
                }
                // The switch to page 1 is posted to the view's queue, so it runs after the current
                // click handling returns.
                mViewpager.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewpager.setCurrentItem(1);
                    }
                });
                break;
        }
    }

    /**
     * viewpager adapter,内存销毁时不销毁item
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        /**
         * The same list as the outer fragments field, so getCount and getItem follow its contents.
         */
        ArrayList<BaseFragmentZhuanTiInner> fragments = null;
        public MyPagerAdapter(FragmentManager fm, String[] titles, ArrayList<BaseFragmentZhuanTiInner> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * The empty body skips the base detach step, so each child keeps its view for the pager's
         * lifetime once it is created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if position is past the end of titles, which has two entries.
            return titles[position];
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
