package com.lz.localgamewywlx.utils.JsBridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The JS bridge of a page. The page calls its screen by loading "ldjsbridge://NAME" (or
 * LDJSBridge.call(NAME) once the page has finished loading), where NAME is one of the "actions"
 * of the plugin config asset: a public method without arguments of the screen's activity, such as
 * hideBackBtn. Other names are ignored.
 */
public class LDJSService {

    private static final String SCHEME = "ldjsbridge://";

    private WebView mWebView;
    private LDJSActivityInterface mActivityInterface;
    private List<String> mActions = new ArrayList<>();

    /**
     * The asset must hold an object such as {"actions":["hideBackBtn"]}; any read or parse failure
     * leaves mActions empty, so every bridge URL is then ignored.
     */
    public LDJSService(WebView webView, LDJSActivityInterface activityInterface, String pluginConfigAssetName) {
        mWebView = webView;
        mActivityInterface = activityInterface;
        try {
            InputStream in = activityInterface.getContext().getAssets().open(pluginConfigAssetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; the bytes are
            // collected first and decoded as UTF-8 only once, so a multi-byte character split
            // across two buffers is still read correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray actions = new JSONObject(out.toString("UTF-8")).getJSONArray("actions");
            for (int i = 0; i < actions.length(); i++) {
                mActions.add(actions.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only names that were listed in the config asset can be invoked; a null URL, another scheme
     * or an unknown name does nothing.
     */
    public void handleURLFromWebview(String url) {
        if (url == null || !url.toLowerCase().startsWith(SCHEME)) {
            return;
        }
        String name = url.substring(SCHEME.length()).split("[/?#]")[0];
        for (String action : mActions) {
            // The WebView may have lower-cased the name.
            if (action.equalsIgnoreCase(name)) {
                try {
                    Activity activity = mActivityInterface.getActivity();
                    // The method is looked up by the config's spelling, not by the URL's, so a
                    // lower-cased "hidebackbtn" still finds hideBackBtn; getMethod finds only
                    // public methods, inherited ones included, and an exception thrown by the
                    // action is only logged.
                    activity.getClass().getMethod(action).invoke(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Gives the loaded page LDJSBridge.call(name).
     */
    public void onWebPageFinished() {
        // The helper just navigates to the bridge URL, so the call comes back through the
        // WebView's URL handling and then into handleURLFromWebview.
        mWebView.evaluateJavascript("window.LDJSBridge={call:function(name){window.location.href='" + SCHEME + "'+name;}};", null);
    }

    /**
     * Fires the DOM event eventName on the page's document.
     */
    public void readyWithEventName(String eventName) {
        // The result callback is null, so nothing on the native side learns whether a listener
        // ran.
        mWebView.evaluateJavascript("document.dispatchEvent(new Event('" + eventName + "'));", null);
    }
}
