/*
 * Exercises the mine tab of the home screen through the MineTab helpers. It covers signing in and
 * out, the user and VIP display, the locked wrong-answer book, and the about, customer-service and
 * share entries. Each test sets its state first with signIn or wrongAnswers and only then opens
 * the home screen, so the tab reads that state on first load. Server traffic is awaited with
 * TestServer.await and checked through sent, and hand-offs to other screens are checked by their
 * started intents.
 */
package com.lz.localgamewywlx.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.activity.AboutUsActivity;
import com.lz.localgamewywlx.activity.CtbActivity;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.sent;
import static com.lz.localgamewywlx.MineTab.shown;
import static com.lz.localgamewywlx.MineTab.signIn;
import static com.lz.localgamewywlx.MineTab.started;
import static com.lz.localgamewywlx.MineTab.text;
import static com.lz.localgamewywlx.MineTab.wrongAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMineTest {

    @Test
    public void signingInAsksForTheAgreementFirstAndForWeChat() throws Exception {
        IndexActivity activity = open();
        assertTrue(shown(activity, R.id.ll_top_not_login_info));
        View agreement = activity.findViewById(R.id.ll_yinsi_area);
        // Both sign-in buttons are refused the same way while the agreement box is unticked.
        for (int button : new int[]{R.id.btn_login, R.id.btn_login_qr}) {
            // The shake swings translationX from 0 and back to 0; here it runs to its end at once.
            agreement.setTranslationX(5);
            click(activity, button);
            // Starting from 5, a translationX of 0 after idling shows the shake ran; without it
            // the value would stay at 5.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("请先勾选同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
            assertEquals("shaken", 0f, agreement.getTranslationX(), 0f);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        click(activity, R.id.cb_xieyi);
        click(activity, R.id.btn_login);
        // With the box ticked, sign-in gets past the agreement check and stops at the
        // missing-client toast, still starting nothing.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedInShowsTheUserAndVipAndSignsOut() throws Exception {
        String userid = signIn();
        IndexActivity activity = open();
        ImageView head = activity.findViewById(R.id.iv_user_head);
        // Waits for the nickname and the VIP icon together, since both depend on the server's
        // answers.
        TestServer.await(() -> text(activity, R.id.tv_top_nick_name).startsWith("微信用户") && shown(activity, R.id.iv_vip_icon));
        assertTrue(shown(activity, R.id.ll_top_has_login_info));
        assertEquals("开通", text(activity, R.id.tv_vip_status));
        ImageView vipIcon = activity.findViewById(R.id.iv_vip_icon);
        assertEquals(R.mipmap.v1, shadowOf(vipIcon.getDrawable()).getCreatedFromResId());
        // The head starts as the mrtx image and changes once /head/<userid>.png has been fetched,
        // which the sent check confirms.
        TestServer.await(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.mrtx);
        assertNotNull(sent("path", "/head/" + userid + ".png"));

        TestServer.get().setVip(userid, true);
        // Switching tabs away and back makes the tab query again and pick up the new VIP state,
        // icon v2 replacing v1.
        activity.findViewById(R.id.tv_tab_index).performClick();
        activity.findViewById(R.id.tv_tab_mine).performClick();
        TestServer.await(() -> "查看".equals(text(activity, R.id.tv_vip_status)));
        assertTrue(text(activity, R.id.tv_vip_info).startsWith("到期: 20"));
        assertEquals(R.mipmap.v2, shadowOf(vipIcon.getDrawable()).getCreatedFromResId());

        click(activity, R.id.btn_logout);
        TestServer.await(() -> shown(activity, R.id.ll_top_not_login_info));
        // Signing out sends LoginOut for that user and resets the stored userid to "0".
        assertNotNull(sent("path", "/webservice/account/LoginOut.ashx", "userid", userid));
        assertEquals("0", activity.getSharedPreferences("wywlx", Context.MODE_PRIVATE).getString("userid", "0"));
        assertTrue(shown(activity, R.id.btn_login));

        // Another user signs in on this phone, and the server can't be reached to tell their VIP.
        signIn();
        // Nothing listens on port 1 of localhost, so the VIP check fails. The finally block
        // restores the server with TestServer.get() for later tests.
        System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            click(activity, R.id.tv_tab_index);
            TestServer.await(() -> true);
            // With the VIP state unknown, the VIP-only tile shows the float and starts no screen.
            click(activity, R.id.fl_mjtk);
            assertTrue("the VIP-only mode is locked", shown(activity, R.id.fl_float));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void theWrongAnswerBookIsLockedUntilAnAdAndShowsItsCount() throws Exception {
        wrongAnswers("1", "2");
        IndexActivity activity = open();
        // The count shows the two wrong answers stored before opening.
        TestServer.await(() -> "2".equals(text(activity, R.id.tv_total_error_cnt)));
        assertTrue(shown(activity, R.id.iv_lock_ctb));
        assertFalse(shown(activity, R.id.iv_go_ctb));

        click(activity, R.id.fl_ctb);
        // This tap plays no ad, so no book opens. Once the next play succeeds, the float closes,
        // CtbActivity starts and the lock icon gives way to the go icon.
        click(activity, R.id.tv_float_btn1);
        TestServer.await(() -> true);
        assertNull("no ad could be shown", shadowOf(activity).getNextStartedActivity());
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(activity, R.id.tv_float_btn1);
        TestServer.await(() -> !shown(activity, R.id.fl_float));
        started(activity, CtbActivity.class);
        assertTrue(shown(activity, R.id.iv_go_ctb));
        assertFalse(shown(activity, R.id.iv_lock_ctb));
    }

    @Test
    public void aboutUsShowsTheApp() throws Exception {
        IndexActivity activity = open();
        click(activity, R.id.ll_gywm);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started(activity, AboutUsActivity.class)).setup().get();
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void customerServiceNeedsWeChat() throws Exception {
        IndexActivity activity = open();
        click(activity, R.id.ll_kefu);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheTextToTheShareSheet() throws Exception {
        IndexActivity activity = open();
        click(activity, R.id.iv_share);
        String info = activity.getString(R.string.share_info);
        assertEquals(info, text(activity, R.id.tv_float_msg));
        click(activity, R.id.tv_float_btn1);
        assertFalse(shown(activity, R.id.fl_float));
        // The share text leaves inside a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
        // same text the float showed.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(info, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
