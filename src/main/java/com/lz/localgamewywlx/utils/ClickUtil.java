/*
 * Dispatches a ClickBean by its method string. czVip opens the VIP purchase for a result,
 * WebViewWithoutParams opens the web page with the bean's config, OpenFanKui opens feedback and
 * OpenWxfk starts the WeChat customer service chat. Unknown methods, and a null method, do
 * nothing, because each comparison calls equals on the literal.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.content.Intent;

import com.lz.localgamewywlx.activity.BuyVipActivity;
import com.lz.localgamewywlx.activity.CommonWebViewWithoutParams;
import com.lz.localgamewywlx.activity.FanKuiActivity;
import com.lz.localgamewywlx.bean.ClickBean;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens what a ClickBean names.
 */
public class ClickUtil {

    public static void click(Activity activity, ClickBean clickBean) {

        String method = clickBean.getMethod();

        if ("czVip".equals(method)) {

            // Request code 1: the screens run their pending action on a paid result.
            activity.startActivityForResult(new Intent(activity, BuyVipActivity.class), 1);
        } else if ("WebViewWithoutParams".equals(method)) {

            // The page's settings (url, titleStatus, ...) as a JSON string.
            Intent intent = new Intent(activity, CommonWebViewWithoutParams.class);

            // The config string is passed on unparsed under the config extra for the web screen to
            // read.
            intent.putExtra("config", clickBean.getConfig());

            activity.startActivity(intent);
        } else if ("OpenFanKui".equals(method)) {

            activity.startActivity(new Intent(activity, FanKuiActivity.class));
        } else if ("OpenWxfk".equals(method)) {

            // The customer service chat in WeChat.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);

            // The corp id and url name the chat to open, and sendReq hands the request to WeChat.
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();

            req.corpId = "YOUR_WX_CORP_ID";

            req.url = "https://kf.example/kfid/YOUR_KF_ID";

            wxapi.sendReq(req);
        }
    }
}
