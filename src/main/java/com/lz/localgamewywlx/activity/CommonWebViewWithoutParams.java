/*
 * Shows one web page in a WebView, set up from a JSON string passed in the "config" intent extra,
 * with an optional title bar, pull-to-refresh and a JS bridge. onCreate prepares the system bars
 * and calls initview, which parses the config, wires the views, configures the WebView and its
 * clients, creates the LDJSService and then calls loadUrl. loadUrl normalises mStringUrl by adding
 * a host to relative paths and appending appname and company query parameters, then loads it.
 * onRefresh either asks the page to refresh itself through JS or reloads through loadUrl. Page
 * lifecycle events are passed to the page as JS calls, and links with the ldjsbridge scheme are
 * routed to jsBridgeService.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsBridge.LDJSActivityInterface;
import com.lz.localgamewywlx.utils.JsBridge.LDJSService;
import com.lz.localgamewywlx.utils.JsUtils.JavaScriptInterface;
import com.lz.localgamewywlx.utils.JsUtils.JsUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CommonWebViewWithoutParams extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LDJSActivityInterface {

    /**
     * Title mode read from config: "1" means full screen with no title bar and a floating back
     * button; any other value shows the title bar.
     */
    private String mStringTitleStatus;
    private String mStringUrl;

    private LinearLayout mLinearLayoutRoot;
    private RelativeLayout mRelativeTitle;
    private RelativeLayout mRelativeBackFullsc;
    private TextView mTextTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;
    private RelativeLayout mRelativeBack;
    /**
     * Refresh mode: "2" disables pull-to-refresh, "1" lets the page refresh itself through JS, and
     * anything else, including null, reloads the URL.
     */
    private String mStringRefreshStatus;
    /**
     * Back mode: "1" makes the back button step back through WebView history before finishing; any
     * other value, including null, finishes at once.
     */
    private String mStringIsFinish;

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }
    };
    /**
     * Set in onPageStarted and cleared in onPageFinished, so the bridge-ready and
     * pageViewDidLoaded notifications fire once per started load and not for an onPageFinished
     * call that has no matching start.
     */
    private boolean isWebviewStarted;
    /**
     * Main-looper handler, used only to stop the refresh spinner after a delay in onRefresh.
     */
    private Handler mHandler;


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_web);
        // Set as the default before the config is parsed, so the title bar is shown when the
        // config has no titleStatus.
        mStringTitleStatus = "0";

        isWebviewStarted = false;

        mHandler = new Handler(Looper.getMainLooper());

        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        initview();
    }

    private void initview() {

        try {

            // A missing or empty config closes the activity. A config that is not valid JSON
            // throws and is caught at the end of this method, so the activity stays open with no
            // page loaded.
            String config = getIntent().getStringExtra("config");
            if (TextUtils.isEmpty(config)) {
                finish();
                return;
            }
            JSONObject configJson = new JSONObject(config);
            if (configJson.has("titleStatus")) {
                mStringTitleStatus = configJson.getString("titleStatus");
            }
            if (configJson.has("url")) {
                mStringUrl = configJson.getString("url");
            }
            if (configJson.has("refreshStatus")) {
                mStringRefreshStatus = configJson.getString("refreshStatus");
            }
            if (configJson.has("backfinish")) {
                mStringIsFinish = configJson.getString("backfinish");
            }


            // A config without a url closes the activity.
            if (TextUtils.isEmpty(mStringUrl)) {
                finish();
                return;
            }
            // Decoded once here, so "a%2Fb" becomes "a/b" before loadUrl appends its own encoded
            // parameters.
            mStringUrl = URLDecoder.decode(mStringUrl);

            this.mLinearLayoutRoot = findViewById(R.id.ll_root);
            this.mRelativeTitle = findViewById(R.id.rl_tile);
            this.mRelativeBackFullsc = findViewById(R.id.rl_back_fullsc);
            this.mTextTitle = findViewById(R.id.tv_title);
            this.mSwipeRefreshLayout = findViewById(R.id.sw_web);
            this.mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ffc33e"));
            this.mRelativeBack = findViewById(R.id.rl_back);
            this.mRelativeBack.setOnClickListener(this.mClickListener);

            // Only "2" turns the gesture off; every other mode registers this activity as the
            // listener, so onRefresh receives the pull.
            if ("2".equals(mStringRefreshStatus)) {
                mSwipeRefreshLayout.setEnabled(false);
            } else {
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setOnRefreshListener(this);
            }


            // In full-screen mode the root gets no top padding and content draws under the status
            // bar, so the floating back button is pushed down by the status-bar height instead.
            // Otherwise the root padding reserves that height above the title bar.
            if ("1".equals(mStringTitleStatus)) {
                mLinearLayoutRoot.setPadding(0, 0, 0, 0);
                mRelativeTitle.setVisibility(View.GONE);
                mRelativeBackFullsc.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRelativeBackFullsc.getLayoutParams();
                layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this);
                mRelativeBackFullsc.setLayoutParams(layoutParams);
                mRelativeBackFullsc.setOnClickListener(mClickListener);
            } else {
                mLinearLayoutRoot.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
                mRelativeTitle.setVisibility(View.VISIBLE);
            }


            this.mWebView = findViewById(R.id.web_common);
            mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
            mWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
            WebSettings webSettings = mWebView.getSettings();
            HttpUtil.getInstance().setWebViewUserAgent(mWebView);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            //设置是否启用dom存储api
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // With no cache, every load, including refresh reloads, is fetched again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // A fixed text zoom of 100 keeps page text at the page's own size whatever the system
            // font scale is.
            webSettings.setTextZoom(100);
            //安全页面不加载http混合内容，页面可调用JS桥
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    // In full-screen mode there is no title bar to update.
                    if ("1".equals(mStringTitleStatus))
                        return;

                    if (mTextTitle != null) {
                        if (!TextUtils.isEmpty(title)) {
                            if (!TextUtils.isEmpty(webView.getUrl())) {
                                //当前页面title，含不成转义的%时照常显示
                                try {
                                    // The title is shown only when it is not contained in the page
                                    // URL. For example, a title of "index.html" on
                                    // ".../index.html" is skipped. If a stray '%' makes decoding
                                    // throw, the raw title is shown.
                                    String decodedUrl = URLDecoder.decode(webView.getUrl());
                                    String decodedTitle = URLDecoder.decode(title);
                                    if (!decodedUrl.contains(decodedTitle)) {
                                        mTextTitle.setText(title);
                                    }
                                } catch (IllegalArgumentException e) {
                                    mTextTitle.setText(title);
                                }
                            }
                        }
                    }
                }

                @Override
                public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShortToast(CommonWebViewWithoutParams.this, message);
                    }
                    jsResult.confirm();
                    return true;
                }
            });
            this.mWebView.setWebViewClient(new WebViewClient() {
                @Override //跳连接
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // ldjsbridge URLs are handed to the bridge and never loaded. jsBridgeService
                    // is assigned after this client is set but before loadUrl, so it exists by the
                    // first navigation.
                    if (url.startsWith("ldjsbridge")) {
                        CommonWebViewWithoutParams.this.jsBridgeService.handleURLFromWebview(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Any SSL error cancels the load instead of proceeding.
                    sslErrorHandler.cancel();
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    isWebviewStarted = true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    // The bridge is told the page finished and fires "LDJSBridgeServiceReady"
                    // before the page receives pageViewDidLoaded.
                    if (isWebviewStarted) {
                        CommonWebViewWithoutParams.this.jsBridgeService.onWebPageFinished();
                        CommonWebViewWithoutParams.this.jsBridgeService.readyWithEventName("LDJSBridgeServiceReady");

                        // 提供给客户端通知JS页面初始化完成
                        JsUtil.webLoadJs(mWebView, "pageViewDidLoaded");
                    }
                    // Cleared on every finish so a later finish without a new start sends no
                    // notifications.
                    isWebviewStarted = false;

                    // Ends the spinner for a reload-based refresh as soon as the page finishes,
                    // possibly before onRefresh's delayed stop runs.
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // Created only once, with the plugin list named "PluginConfig.json".
            if (jsBridgeService == null) {
                jsBridgeService = new LDJSService(mWebView, this, "PluginConfig.json");
            }
            // Page scripts can reach JavaScriptInterface under the global name "android".
            mWebView.addJavascriptInterface(new JavaScriptInterface(this), "android");


            loadUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void onResume() {
        super.onResume();
        // The system-bar setup is applied again on every resume, not only at creation.
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // mWebView is still null if initview returned early or threw before finding it, so no JS
        // is sent then.
        if (mWebView != null)
            JsUtil.webLoadJs(mWebView, "pageViewDidAppear");
    }


    private void loadUrl() {
        if (TextUtils.isEmpty(mStringUrl))
            return;
        if (mStringUrl.startsWith("file://")) {
            if (!mStringUrl.contains("appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName()))) {
                // A URL that already has a query string gets the parameters joined with "&";
                // otherwise "?" starts the query.
                if (mStringUrl.contains("?"))
                    mStringUrl = mStringUrl + "&appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName())
                            + "&company=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppCompany());
                else
                    mStringUrl = mStringUrl + "?appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName())
                            + "&company=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppCompany());
            }
            if (mWebView != null)
                mWebView.loadUrl(mStringUrl);
            return;
        }
        if (!mStringUrl.startsWith("http://") && !mStringUrl.startsWith("https://")) {
            mStringUrl = "https://h5.example/" + mStringUrl;
        }

        // Only appname is checked. A URL that already carries the current appname keeps whatever
        // company value it has.
        if (!mStringUrl.contains("appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName()))) {
            if (mStringUrl.contains("?"))
                mStringUrl = mStringUrl + "&appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName())
                        + "&company=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppCompany());
            else
                mStringUrl = mStringUrl + "?appname=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppName())
                        + "&company=" + URLEncoder.encode(SharedPreferencesUtil.getInstance(this).getAppCompany());
        }
        if (mWebView != null)
            mWebView.loadUrl(mStringUrl);

    }

    @Override
    public void onRefresh() {
        // The spinner stops after 2.5 s by default. For example, with mode "1" and a WebView
        // present, the page gets an onRefresh JS call and the spinner stops after 1 s. In every
        // other mode loadUrl reloads, and onPageFinished may stop the spinner sooner.
        int delayMillis = 2500;
        if ("1".equals(mStringRefreshStatus)) {
            if (mWebView != null) {
                JsUtil.webLoadJs(mWebView, "onRefresh");
                delayMillis = 1000;
            }
        } else {
            loadUrl();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }, delayMillis);

    }

    private void onPageViewClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_back) {
            // With back mode "1", each tap goes back one history entry until there is none, then
            // finishes.
            if ("1".equals(mStringIsFinish)) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (id == R.id.rl_back_fullsc) {
            // The full-screen back button reuses rl_back's click path, so both buttons follow the
            // same back mode.
            mRelativeBack.performClick();
        }


    }


    /**
     * Hides only the floating full-screen back button; the title-bar back button is unchanged.
     */
    public void hideBackBtn() {
        if (mRelativeBackFullsc != null) {
            mRelativeBackFullsc.setVisibility(View.GONE);
        }
    }


// 网页JS交互SDK

    protected LDJSService jsBridgeService;

    @Override
    public Context getContext() {
        // Returns the application context, while getActivity returns this activity itself.
        return CommonWebViewWithoutParams.this.getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
