/*
 * Shows how many stored items each category has and opens ZsCardActivity for a category when its
 * tile is tapped. onCreate builds the views and click wiring. onResume runs versionCheck and then
 * resumeCnt, which queries DbService.queryCtbCnt on a ThreadPoolUtils thread and writes the counts
 * and start-button colours on the UI thread. Two tiles add two query keys together: "xc" with
 * "zhuanti", and "sc" with "zhuanti_sc". A tap on a tile whose count label reads "0" is ignored,
 * so the click handler depends on the text that resumeCnt last wrote.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.FitSizeTextView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class CtbActivity extends BaseActivity {

    /**
     * Each category has a count label and a start label. resumeCnt fills and tints them, and
     * onPageViewClick reads the count text to decide whether a tap opens anything.
     */
    private TextView mTextZhlxCnt;
    private FitSizeTextView mTextZhlxStart;
    private TextView mTextXcxzCnt;
    private FitSizeTextView mTextXcxzStart;
    private TextView mTextScxzCnt;
    private FitSizeTextView mTextScxzStart;
    private TextView mTextTjzCnt;
    private FitSizeTextView mTextTjzStart;
    private TextView mTextMjtkCnt;
    private FitSizeTextView mTextMjtkStart;

    /**
     * All tile and back clicks go to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };

    /**
     * Counts are queried again on every resume, so returning from ZsCardActivity shows the current
     * database counts.
     */
    protected void onResume() {
        super.onResume();
        versionCheck();
        resumeCnt();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ctb);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);

        FrameLayout flZhlx = findViewById(R.id.fl_zhlx);
        mTextZhlxCnt = findViewById(R.id.tv_zhlx_cnt);
        mTextZhlxStart = findViewById(R.id.tv_zhlx_start);
        flZhlx.setOnClickListener(mClickListener);

        FrameLayout flXcxz = findViewById(R.id.fl_xcxz);
        mTextXcxzCnt = findViewById(R.id.tv_xcxz_cnt);
        mTextXcxzStart = findViewById(R.id.tv_xcxz_start);
        flXcxz.setOnClickListener(mClickListener);

        FrameLayout flScxz = findViewById(R.id.fl_scxz);
        mTextScxzCnt = findViewById(R.id.tv_scxz_cnt);
        mTextScxzStart = findViewById(R.id.tv_scxz_start);
        flScxz.setOnClickListener(mClickListener);

        FrameLayout flTjz = findViewById(R.id.fl_tjz);
        mTextTjzCnt = findViewById(R.id.tv_tjz_cnt);
        mTextTjzStart = findViewById(R.id.tv_tjz_start);
        flTjz.setOnClickListener(mClickListener);

        FrameLayout flMjtk = findViewById(R.id.fl_mjtk);
        mTextMjtkCnt = findViewById(R.id.tv_mjtk_cnt);
        mTextMjtkStart = findViewById(R.id.tv_mjtk_start);
        flMjtk.setOnClickListener(mClickListener);

        ScrollView scrollView = findViewById(R.id.scrollview);
        // Adds the library's over-scroll bounce effect to the scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }


    /**
     * Runs seven count queries off the main thread and keeps them in final locals that the UI
     * runnable captures. For example, "xc"=3 and "zhuanti"=2 give the label "5" and the enabled
     * colour; if both are 0, the label reads "0", the start label turns the disabled colour, and
     * taps on that tile are ignored.
     */
    private void resumeCnt() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final int zhlxCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("zhlx");
                final int xcxzCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("xc");
                final int zhuantiXcCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("zhuanti");
                final int zhuantiScCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("zhuanti_sc");
                final int scxzCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("sc");
                final int tjzCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("tjz");
                final int mjtkCnt = DbService.getInstance(CtbActivity.this).queryCtbCnt("mjtk");
                // Views are touched only inside runOnUiThread, after all the queries have
                // returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextZhlxCnt.setText(zhlxCnt + "");
                        mTextXcxzCnt.setText((xcxzCnt + zhuantiXcCnt) + "");
                        mTextScxzCnt.setText((scxzCnt + zhuantiScCnt) + "");
                        mTextTjzCnt.setText(tjzCnt + "");
                        mTextMjtkCnt.setText(mjtkCnt + "");

                        int colorEnabled = Color.parseColor("#37446e");
                        int colorDisabled = Color.parseColor("#c3c6d3");
                        mTextZhlxStart.setBackgroundColor(zhlxCnt > 0 ? colorEnabled : colorDisabled);
                        mTextXcxzStart.setBackgroundColor((xcxzCnt + zhuantiXcCnt) > 0 ? colorEnabled : colorDisabled);
                        mTextScxzStart.setBackgroundColor((scxzCnt + zhuantiScCnt) > 0 ? colorEnabled : colorDisabled);
                        mTextTjzStart.setBackgroundColor(tjzCnt > 0 ? colorEnabled : colorDisabled);
                        mTextMjtkStart.setBackgroundColor(mjtkCnt > 0 ? colorEnabled : colorDisabled);
                    }
                });
            }
        });
    }

    private void onPageViewClick(View view) {
        // When mAntiShake.check reports true for this view, the click is dropped before any id is
        // examined.
        if (mAntiShake.check(view)) return;
        int id = view.getId();
        // There is no return after finish; the remaining id checks simply do not match the back
        // button.
        if (id == R.id.iv_back) {
            finish();
        }
        // Until resumeCnt's UI update runs, the label still holds its layout text, and that text
        // is what this check compares against "0".
        if (id == R.id.fl_zhlx) {
            if (mTextZhlxCnt == null || "0".equals(mTextZhlxCnt.getText().toString()))
                return;
            Intent intent = new Intent(this, ZsCardActivity.class);
            intent.putExtra("mtype", "zhlx");
            // Every tile launches with fromCollection set to true, and only mtype differs between
            // them.
            intent.putExtra("fromCollection", true);
            startActivity(intent);
        }
        if (id == R.id.fl_xcxz) {
            if (mTextXcxzCnt == null || "0".equals(mTextXcxzCnt.getText().toString()))
                return;
            Intent intent = new Intent(this, ZsCardActivity.class);
            // The label counts "xc" plus "zhuanti", but only "xc" is passed as mtype.
            intent.putExtra("mtype", "xc");
            intent.putExtra("fromCollection", true);
            startActivity(intent);
        }
        if (id == R.id.fl_scxz) {
            if (mTextScxzCnt == null || "0".equals(mTextScxzCnt.getText().toString()))
                return;
            Intent intent = new Intent(this, ZsCardActivity.class);
            intent.putExtra("mtype", "sc");
            intent.putExtra("fromCollection", true);
            startActivity(intent);
        }
        if (id == R.id.fl_tjz) {
            if (mTextTjzCnt == null || "0".equals(mTextTjzCnt.getText().toString()))
                return;
            Intent intent = new Intent(this, ZsCardActivity.class);
            intent.putExtra("mtype", "tjz");
            intent.putExtra("fromCollection", true);
            startActivity(intent);
        }
        if (id == R.id.fl_mjtk) {
            if (mTextMjtkCnt == null || "0".equals(mTextMjtkCnt.getText().toString()))
                return;
            Intent intent = new Intent(this, ZsCardActivity.class);
            intent.putExtra("mtype", "mjtk");
            intent.putExtra("fromCollection", true);
            startActivity(intent);
        }
    }

}
