/*
 * Shows a fixed about page: tints the status bar with dark text, closes on the back arrow, and
 * fills the version line from the installed package info.
 */
package com.lz.localgamewywlx.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;

/**
 * The app's name, version and maker.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_fankui));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                finish();
            }
        });
        TextView textVersion = findViewById(R.id.tv_version);
        // If the package lookup throws, the exception is printed and the version view keeps
        // whatever text the layout gave it.
        try {
            // Flags 0 asks for the basic PackageInfo only, which already holds versionName.
            textVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
