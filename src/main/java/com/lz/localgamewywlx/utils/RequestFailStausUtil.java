/*
 * Shows a short toast with the reason a server request failed. The reason comes from the answer's
 * URL-encoded "msg" or, when that is empty, from its "status".
 */
package com.lz.localgamewywlx.utils;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Tells the user why the server refused a request: its URL-encoded "msg", or the status.
 */
public class RequestFailStausUtil {

    public static void handlerRequestErrorStatus(Context context, String result) {

        // The two-argument form always shows the toast.
        handlerRequestErrorStatus(context, result, true);
    }

    /**
     * @param showMsg false handles the status without a toast
     */
    public static void handlerRequestErrorStatus(Context context, String result, boolean showMsg) {

        // With showMsg false the call does nothing at all.
        if (!showMsg) {

            return;
        }

        try {

            // A result that is not a JSON object, or null, throws here and ends in the plain
            // failure toast.
            JSONObject json = new JSONObject(result);

            String msg = JsonUtil.getStringInJson(json, "msg", "");

            // {"status":3} shows the failure text followed by "(3)"; a msg of "a%20b" shows "a b".
            // A missing status shows -1.
            ToastUtils.showShortToast(context, msg.isEmpty()
                    ? "请求失败(" + JsonUtil.getIntInJson(json, "status", -1) + ")"
                    : URLDecoder.decode(msg, "UTF-8"));
        } catch (Exception e) {

            ToastUtils.showShortToast(context, "请求失败");
        }
    }
}
