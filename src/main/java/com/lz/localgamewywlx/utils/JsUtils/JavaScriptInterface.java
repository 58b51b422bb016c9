/*
 * Exposes a closePage method to page script, which lets the page finish the activity that holds
 * it.
 */
package com.lz.localgamewywlx.utils.JsUtils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The page's window.android.
 */
public class JavaScriptInterface {

    private Activity mActivity;

    public JavaScriptInterface(Activity activity) {
        mActivity = activity;
    }

    /**
     * Closes the screen of the page.
     */
    @JavascriptInterface
    public void closePage() {
        // Methods marked @JavascriptInterface run on a WebView background thread, so finish is
        // posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
