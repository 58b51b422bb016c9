/*
 * Runs a polling sign-in. createQrLogin gets a link and a token, draws the link as a QR bitmap off
 * the UI thread, and schedules queryQrLogin through mRunnableQuery. Each query either reschedules
 * itself after 2000 ms (not yet scanned, or a network failure) or ends the chain on an error
 * status or on success. onDestroy removes any waiting query.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.UserAccountBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.AppManager;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.QRCodeUtils.QRCodeUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Sign-in by a QR code that WeChat on another phone scans. The server makes the code's link and
 * is asked every 2 s whether it was scanned; then the account goes to IndexActivity and the page
 * closes. A refused query (e.g. an expired code) stops asking.
 */
public class WxQrLoginActivity extends BaseActivity {

    /**
     * Both requests go to this endpoint and are told apart by the action parameter.
     */
    private static final String URL_ACCOUNT = "https://service.example//webservice/account/account.ashx";

    private ImageView mImageQrCode;
    /**
     * Set from the create reply and sent with every query, so each poll asks about the code on
     * screen.
     */
    private String mStringToken;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRunnableQuery = new Runnable() {
        @Override
        public void run() {
            queryQrLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_qr_login);
        findViewById(R.id.iv_back).setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                finish();
            }
        });
        mImageQrCode = findViewById(R.id.iv_qr_code);
        createQrLogin();
    }

    private void createQrLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "createQrLogin");
        HttpUtil.getInstance().postFormRequest(this, URL_ACCOUNT, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                JSONObject jsonObject = new JSONObject(data);
                // Missing keys default to an empty string and the status to -1, so a reply without
                // them counts as a failure.
                final String qrurl = JsonUtil.getStringInJson(jsonObject, "qrurl", "");
                mStringToken = JsonUtil.getStringInJson(jsonObject, "token", "");
                // A non-zero status, an empty link or an empty token stops the flow before
                // anything is drawn or polled.
                if (JsonUtil.getIntInJson(jsonObject, "status", -1) != 0 || TextUtils.isEmpty(qrurl) || TextUtils.isEmpty(mStringToken)) {
                    RequestFailStausUtil.handlerRequestErrorStatus(WxQrLoginActivity.this, data);
                    return;
                }
                // 240 dp scaled to the screen, used for both width and height.
                final int size = ScreenUtils.getFitScreenSizeDp2Px(WxQrLoginActivity.this, 240);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Encoding runs on the thread pool; only setImageBitmap is moved back to
                        // the UI thread.
                        final Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(qrurl, size, size, null, Color.BLACK, Color.WHITE, null, 0, null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImageQrCode.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
                // The first poll is scheduled without waiting for the bitmap, so polling and
                // drawing overlap.
                mHandler.postDelayed(mRunnableQuery, 2000);
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }

    private void queryQrLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "queryQrLogin");
        // The token is non-empty here because polling starts only after the create reply passed
        // its checks.
        params.put("token", mStringToken);
        HttpUtil.getInstance().postFormRequest(this, URL_ACCOUNT, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // Replies that arrive after finish are dropped, so a closed page neither polls
                // again nor signs in.
                if (isFinishing()) {
                    return;
                }
                UserAccountBean accountBean = mGson.fromJson(data, UserAccountBean.class);
                // A non-zero status ends polling, and nothing is rescheduled.
                if (accountBean.getStatus() != 0) {
                    RequestFailStausUtil.handlerRequestErrorStatus(WxQrLoginActivity.this, data);
                    return;
                }
                // Only the string "1" counts as scanned, and a missing key defaults to "0"; for
                // example, scanned "0" schedules the next poll in 2 s.
                if (!"1".equals(JsonUtil.getStringInJson(new JSONObject(data), "scanned", "0"))) {
                    mHandler.postDelayed(mRunnableQuery, 2000);
                    return;
                }
                // The account goes to the live IndexActivity found through AppManager; if none is
                // registered, the page still closes and nothing is stored.
                Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                if (activity != null) {
                    ((IndexActivity) activity).onWxLoginOrBindResult(accountBean);
                }
                finish();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Network failures keep polling every 2 s until the page closes.
                if (!isFinishing()) {
                    mHandler.postDelayed(mRunnableQuery, 2000);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null removes every queued callback of this handler, including a waiting poll.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
