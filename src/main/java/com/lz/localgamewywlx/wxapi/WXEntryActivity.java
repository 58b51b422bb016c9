/*
 * Hands each incoming intent to the WeChat API, which calls onResp back with the sign-in answer; a
 * granted code goes out in a form POST, and the parsed account is passed to the IndexActivity that
 * AppManager still tracks. mWxapi is set in onCreate and reused in onNewIntent, so onCreate must
 * run first. The screen finishes on every path: an intent the API cannot dispatch, a refused or
 * empty answer, or any server reply.
 */
package com.lz.localgamewywlx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.bean.UserAccountBean;
import com.lz.localgamewywlx.utils.AppManager;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

/**
 * WeChat's answer to the sign-in request: the server turns the granted code into the account,
 * which goes to IndexActivity. The screen has no view and closes when done.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // handleIntent returns false when the intent holds nothing for the API to dispatch; onResp
        // will then never be called, so the screen closes at once.
        if (!mWxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() pointing at the newest WeChat answer
        // rather than the one that first created the screen.
        setIntent(intent);
        if (!mWxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A denied or cancelled sign-in just closes.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK
                && !TextUtils.isEmpty(((SendAuth.Resp) baseResp).code)) {
            // Only this path leaves the screen open, and only until the server answers.
            wxLogin(((SendAuth.Resp) baseResp).code);
        } else {
            finish();
        }
    }

    private void wxLogin(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "wxLogin");
        params.put("code", code);
        HttpUtil.getInstance().postFormRequest(this, "https://service.example//webservice/account/account.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // Finishing first closes the screen whatever the body holds; finish() only
                // schedules the close, so the lines below still run.
                finish();
                UserAccountBean accountBean = new Gson().fromJson(data, UserAccountBean.class);
                // Status 0 is the only success case; any other status, or a body Gson maps to
                // null, goes to RequestFailStausUtil with the raw text.
                if (accountBean != null && accountBean.getStatus() == 0) {
                    // If IndexActivity is no longer open, AppManager returns null and the account
                    // is dropped without a message.
                    Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
                    if (activity != null) {
                        ((IndexActivity) activity).onWxLoginOrBindResult(accountBean);
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(WXEntryActivity.this, data);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A transport failure shows a network toast and closes the screen without signing
                // in.
                ToastUtils.showShortToast("请检查当前网络!");
                finish();
            }
        });
    }
}
