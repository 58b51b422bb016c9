/*
 * Lets the JS bridge reach its screen: LDJSService reads its plugin config through getContext and
 * calls the page's action methods on the activity returned by getActivity.
 */
package com.lz.localgamewywlx.utils.JsBridge;

import android.app.Activity;
import android.content.Context;

/**
 * The screen that holds a page with the JS bridge.
 */
public interface LDJSActivityInterface {

    Context getContext();

    Activity getActivity();
}
