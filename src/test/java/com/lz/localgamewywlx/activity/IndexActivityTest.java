/*
 * Robolectric tests for the home screen, each on a screen built in setUp once today's article has
 * loaded. The helpers tap with the clock moved past the anti-shake window, and read the intent the
 * screen asked to start. The tests cover tab switching, mode tiles that are open, locked behind an
 * ad, or locked behind a purchase, and the purchase screen's failure, timeout and success paths.
 * They also cover VIP state, tap reporting, and the stamina check before the quiz.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.alipay.sdk.app.PayTask;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make text layout real, so line counts and ellipsizing can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexActivityTest {

    private StubServer mServer;

    private IndexActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        mActivity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Every test starts only after today's title is filled in, so the screen's first load does
        // not race the taps.
        TestServer.await(() -> text(R.id.tv_today_title).length() > 0);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    /** A tap, a little after the last one, so the screen's anti-shake lets it through. */
    private void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        mActivity.findViewById(id).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Takes the next started intent and checks both its target screen and its mtype extra.
     */
    private void assertOpens(Class<? extends Activity> screen, String mtype) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(mtype, intent.getStringExtra("mtype"));
    }

    /** The text is laid out for real (native graphics), so the preview is cut after three lines. */
    @Test
    public void startShowsTheArticleOfTheDayCutToThreeLines() {
        String title = text(R.id.tv_today_title);
        assertFalse(title.contains("%"));
        TextView article = mActivity.findViewById(R.id.tv_today_article);
        assertTrue(article.getText().toString().endsWith("..."));
        assertTrue(article.getLineCount() <= 3);
    }

    @Test
    public void theStudyAndExerciseTabsSwitch() {
        click(R.id.fl_tile_exe);
        assertEquals(View.VISIBLE, visibility(R.id.ll_exe_area));
        assertEquals(View.GONE, visibility(R.id.ll_study_area));
        click(R.id.fl_tile_study);
        assertEquals(View.VISIBLE, visibility(R.id.ll_study_area));
        assertEquals(View.GONE, visibility(R.id.ll_exe_area));
    }

    @Test
    public void anOpenModeOpensAndAnAdLockedOneOpensAfterAnAd() throws Exception {
        assertEquals(View.GONE, visibility(R.id.iv_xc_lock));
        click(R.id.fl_xcxz);
        assertOpens(ZsCardActivity.class, "xc");

        // "zhlx" starts locked: the tap shows the float, and without a playable ad the float stays
        // and nothing starts.
        assertEquals(View.VISIBLE, visibility(R.id.iv_lock_zhlx));
        click(R.id.fl_zhlx);
        assertEquals(View.VISIBLE, visibility(R.id.fl_float));
        click(R.id.tv_float_btn1);
        TestServer.await(() -> true);
        assertNull("no ad could be shown", nextStarted());
        assertEquals(View.VISIBLE, visibility(R.id.fl_float));

        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(R.id.tv_float_btn1);
        TestServer.await(() -> visibility(R.id.fl_float) == View.GONE);
        assertOpens(ZsCardActivity.class, "zhlx");
        // After the ad the mode stays unlocked, so its exercise tile now opens the level screen
        // directly.
        assertEquals(View.GONE, visibility(R.id.iv_lock_zhlx));
        click(R.id.fl_tile_exe);
        click(R.id.fl_zhlx_exe);
        assertOpens(ChuangGuanModeActivity.class, "zhlx");
    }

    @Test
    public void aVipLockedModeOpensOnlyAfterAPaidPurchase() {
        click(R.id.fl_mjtk);
        click(R.id.tv_float_btn1);
        Intent purchase = nextStarted();
        assertEquals(BuyVipActivity.class.getName(), purchase.getComponent().getClassName());

        // A cancelled purchase opens nothing; only RESULT_OK with "paysuccess" opens the mode and
        // closes the float.
        shadowOf(mActivity).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());

        click(R.id.fl_mjtk);
        click(R.id.tv_float_btn1);
        purchase = nextStarted();
        shadowOf(mActivity).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertOpens(ZsCardActivity.class, "mjtk");
        assertEquals(View.GONE, visibility(R.id.fl_float));
    }

    @Test
    public void theVipButtonOpensThePurchaseWhichEndsUnpaid() throws Exception {
        click(R.id.iv_go_vip);
        ShadowActivity.IntentForResult purchase = shadowOf(mActivity).getNextStartedActivityForResult();
        // The purchase screen is started for result with request code 1.
        assertEquals(1, purchase.requestCode);
        BuyVipActivity buyVip = Robolectric.buildActivity(BuyVipActivity.class, purchase.intent).setup().get();
        LinearLayout wares = buyVip.findViewById(R.id.ll_wares);
        TestServer.await(() -> wares.getChildCount() > 0);

        // With no preset result status the payment ends in the failure toast, and the screen stays
        // open without a float.
        wares.getChildAt(0).performClick();
        TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(buyVip.isFinishing());
        assertEquals(View.GONE, buyVip.findViewById(R.id.fl_float).getVisibility());

        // Paid at Alipay, but no query finds the order paid, and each answers late: the wait ends after 10 s.
        PayTask.setNextResultStatusForTest("9000");
        // Each order query answers 1.5 s late. The loop advances the main looper by one second of
        // clock time and sleeps 100 ms of real time, so the late answers arrive, until the "no
        // payment found" toast appears. A 20 s real-time deadline fails the test instead of
        // hanging.
        mServer.setOrderQueryDelay(1500);
        try {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            wares.getChildAt(0).performClick();
            long deadline = System.currentTimeMillis() + 20000;
            while (!"未查询到支付信息，请联系客服".equals(ShadowToast.getTextOfLatestToast())) {
                assertTrue("the order is still being queried", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(100);
            }
        } finally {
            mServer.setOrderQueryDelay(0);
        }
        assertEquals(View.GONE, buyVip.findViewById(R.id.fl_float).getVisibility());
        // After the timeout no wait dialog remains.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        PayTask.setNextResultStatusForTest("9000");
        mServer.setOrdersPaid(true);
        try {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
            wares.getChildAt(0).performClick();
            TestServer.await(buyVip::isFinishing);
        } finally {
            mServer.setOrdersPaid(false);
        }
        // A paid order finishes the purchase screen with RESULT_OK and "paysuccess" set.
        assertEquals(Activity.RESULT_OK, shadowOf(buyVip).getResultCode());
        assertTrue(shadowOf(buyVip).getResultIntent().getBooleanExtra("paysuccess", false));
    }

    @Test
    public void aVipUserHasEveryModeOpenAndStaminaToSpare() throws Exception {
        // Stores user 1001 as logged in and as a VIP in the preferences file.
        mActivity.getSharedPreferences("wywlx", 0).edit().putString("userid", "1001")
                .putBoolean("is_wx_login", true).putBoolean("is_vip", true).commit();
        // Because of <=, the loop cuts default + 1 times, more than a full allowance, yet a VIP
        // must still have stamina.
        for (int i = 0; i <= TiLiUtil.getDefaultTiliCnt("tl_cy"); i++) {
            TiLiUtil.cutTili(mActivity, "tl_cy");
        }
        mServer.setVip("1001", true);
        try {
            // A new home screen is built so it reads the VIP state from the start; the finally
            // block turns the server's VIP flag off again.
            IndexActivity vip = Robolectric.buildActivity(IndexActivity.class).setup().get();
            TestServer.await(() -> true);
            assertEquals(View.GONE, vip.findViewById(R.id.iv_lock_zhlx).getVisibility());
            assertEquals(View.GONE, vip.findViewById(R.id.iv_lock_mjtk).getVisibility());
            assertTrue(TiLiUtil.hasTili(vip, "tl_cy"));
        } finally {
            mServer.setVip("1001", false);
        }
    }

    @Test
    public void tapsOnCountedViewsAreReported() throws Exception {
        click(R.id.fl_tjz);
        click(R.id.iv_go_vip);
        // Polls the stub's tap log until both tap ids have arrived, since reports are sent
        // asynchronously.
        TestServer.await(() -> {
            java.util.Set<String> tapids = new java.util.HashSet<>();
            for (java.util.Map<String, String> tap : mServer.taps()) {
                tapids.add(tap.get("tapid"));
            }
            return tapids.contains("index_tjz") && tapids.contains("index_vip");
        });
    }

    @Test
    public void theReciteTilesOpenTheirLevel() {
        click(R.id.fl_bei_mo_zhongji);
        Intent intent = nextStarted();
        assertEquals(BeiMoListActivity.class.getName(), intent.getComponent().getClassName());
        // The middle recite tile opens the recite list with class id 2.
        assertEquals(2, intent.getIntExtra("classid", 0));
    }

    @Test
    public void theQuizEntryChecksStamina() {
        click(R.id.tv_go_ceyan);
        Intent intent = nextStarted();
        assertEquals(CeYanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, visibility(R.id.fl_float));

        // Cutting exactly the default count empties the quiz stamina, so the next tap shows the
        // "体力不足" float and starts nothing.
        for (int i = 0; i < TiLiUtil.getDefaultTiliCnt("tl_cy"); i++) {
            TiLiUtil.cutTili(mActivity, "tl_cy");
        }
        click(R.id.tv_go_ceyan);
        assertNull(nextStarted());
        assertEquals(View.VISIBLE, visibility(R.id.fl_float));
        assertEquals("体力不足", text(R.id.tv_float_title));
    }
}
