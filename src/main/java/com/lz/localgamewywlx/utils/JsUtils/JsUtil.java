/*
 * Runs a named global function of the page, doing nothing when it is not defined.
 */
package com.lz.localgamewywlx.utils.JsUtils;

import android.webkit.WebView;

/**
 * Calls into a page's JS.
 */
public class JsUtil {

    /**
     * Calls the page's global function without arguments when the page defines it.
     */
    public static void webLoadJs(WebView webView, String jsFunctionName) {
        // Because of the typeof guard, a page without the function does nothing instead of
        // throwing a ReferenceError.
        webView.evaluateJavascript("if(typeof " + jsFunctionName + "==='function'){" + jsFunctionName + "();}", null);
    }
}
