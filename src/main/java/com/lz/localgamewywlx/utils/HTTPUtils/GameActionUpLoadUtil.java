/*
 * Posts one form per watched ad with action addAdTj plus the ad action, type, code id and click
 * count, the count sent as decimal text. No tag or callback is given, so the server's answer is
 * ignored.
 */
package com.lz.localgamewywlx.utils.HTTPUtils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each rewarded ad that was watched, and what it unlocked, to the statistics service.
 */
public class GameActionUpLoadUtil {

    public static void submitAdAction(Context context, String action, String adType, String codeId, int clickCnt) {

        Map<String, String> params = new HashMap<>();

        params.put("action", "addAdTj");

        params.put("adaction", action);

        params.put("adtype", adType);

        params.put("codeid", codeId);

        params.put("clickcnt", String.valueOf(clickCnt));

        HttpUtil.getInstance().postFormRequest(context,
                "https://app.idiom-game.example//webservice/game/tongji.ashx", params, "", null);
    }
}
