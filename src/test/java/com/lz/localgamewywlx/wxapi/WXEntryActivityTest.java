/*
 * Feeds WeChat sign-in answers into WXEntryActivity and checks the mine tab of IndexActivity. A
 * granted code is sent to the server as a wxLogin request, and the tab then shows a WeChat user
 * with a logout button and a userid the server knows. A cancelled answer closes the entry screen,
 * sends nothing and leaves the not-signed-in panel shown. answer builds a fresh entry activity and
 * calls onResp directly with the chosen error code and code.
 */
package com.lz.localgamewywlx.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.sent;
import static com.lz.localgamewywlx.MineTab.shown;
import static com.lz.localgamewywlx.MineTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's answer to the mine tab's sign-in, as its SDK hands it over. */
    private static WXEntryActivity answer(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void aGrantedCodeSignsIn() throws Exception {
        // A package under WeChat's name is registered with the shadow package manager. The login
        // button then starts an activity in that package, asking for the snsapi_userinfo scope.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        IndexActivity index = open();
        // The cb_xieyi checkbox is ticked before the login button is tapped.
        click(index, R.id.cb_xieyi);
        click(index, R.id.btn_login);
        Intent toWeChat = shadowOf(index).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        // The nanoTime suffix makes the code unique, so the server's log can be searched for this
        // test's request alone.
        String code = "c1-" + System.nanoTime();
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, code);
        // The nick name changes only after the server has answered, so the wait comes before the
        // remaining checks.
        TestServer.await(() -> text(index, R.id.tv_top_nick_name).startsWith("微信用户"));
        assertTrue(entry.isFinishing());
        assertNotNull(sent("action", "wxLogin", "code", code));
        assertTrue(shown(index, R.id.btn_logout));
        // The app stores the signed-in userid in preferences; "0" is the default when none is
        // stored.
        String userid = index.getSharedPreferences("wywlx", Context.MODE_PRIVATE).getString("userid", "0");
        assertTrue(TestServer.get().hasAccount(userid));
    }

    @Test
    public void aCancelledSignInOnlyCloses() throws Exception {
        IndexActivity index = open();
        // A unique code here too, so the check that nothing was sent cannot match another test's
        // request.
        String code = "c2-" + System.nanoTime();
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL, code);
        assertTrue(entry.isFinishing());
        assertNull(sent("code", code));
        assertTrue(shown(index, R.id.ll_top_not_login_info));
    }
}
