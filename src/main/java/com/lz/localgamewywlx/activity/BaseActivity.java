/*
 * Gives every screen a Gson and an AntiShake made in onCreate, and keeps it registered with
 * AppManager from onCreate until onDestroy so other code can find live screens.
 */
package com.lz.localgamewywlx.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lz.localgamewywlx.utils.AppManager;
import com.lz.localgamewywlx.utils.ShakeUtils.AntiShake;

/**
 * Base of the app's screens: a shared Gson and click anti-shake, and the screen kept in
 * AppManager while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Public so anonymous callbacks and subclasses can parse replies; null until onCreate runs.
     */
    public Gson mGson;

    public AntiShake mAntiShake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mGson = new Gson();

        mAntiShake = new AntiShake();

        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {

        // Removed first, before the platform teardown in super.onDestroy.
        AppManager.getInstance().removeActivity(this);

        super.onDestroy();
    }

    /**
     * Screens call this when they come back. The app has no update service to ask, so there is
     * nothing to check.
     */
    public void versionCheck() {
    }
}
