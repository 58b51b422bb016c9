/*
 * Robolectric tests that drive the level screen against the shared stub server, as a fresh user
 * from newUser(). Each test first builds the screen with open() or openFromTile(), which sets
 * mActivity; view() and passChoiceLevels() read that field, so they only work after it is set. The
 * tests act by tapping or typing on the screen. They then check what the screen shows, what the
 * server stored through savedLevel(), and what the screen sent through sent(). Some tests turn on
 * stub switches for ads, payments or refusals; where the server would keep such a switch for later
 * tests, a finally block turns it off again.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.lz.localgamewywlx.activity.QuizScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChuangGuanModeActivityTest {

    /** The right options of the choice levels 1..9 (server-data.json). */
    private static final String XC_ANSWERS = "ABCABCBCC";

    /**
     * Stub server shared across tests; its saved levels, requests and ad reports are looked up by
     * mUserid, so earlier tests' traffic does not disturb the checks.
     */
    private StubServer mServer;

    /**
     * Fresh user id from newUser() in setUp; every sent() and savedLevel() lookup is keyed by it.
     */
    private String mUserid;

    /**
     * Level screen under test, set only by open(); view() and passChoiceLevels() dereference it,
     * so they fail if called before a screen was opened.
     */
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        mUserid = newUser();
    }

    /** Taps the home screen's exercise tile and builds the level screen it starts. */
    private void openFromTile(int tileId, String mtype) throws Exception {
        // The home screen is built first so the level screen is reached the way a user reaches it,
        // and the started intent can be checked.
        IndexActivity index = start(IndexActivity.class, new Intent());
        // Waits until the home screen has loaded today's article and its cached VIP flag equals
        // the server's for this user; tapping earlier could open the tile with a stale lock or VIP
        // state.
        TestServer.await(() -> text(index.findViewById(R.id.tv_today_title)).length() > 0
                && SharedPreferencesUtil.getInstance(app()).getIsVip() == mServer.isVip(mUserid));
        // The exercise tiles sit in the exercise area, which this tap shows, so it must come
        // before the tile tap.
        click(index.findViewById(R.id.fl_tile_exe));
        click(index.findViewById(tileId));
        // The intent the home screen asked to start is checked for target and mtype, then used to
        // build the level screen itself.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ChuangGuanModeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mtype, intent.getStringExtra("mtype"));
        open(intent);
    }

    /**
     * Builds the level screen from the intent and blocks until level 1 is shown; a new user always
     * starts at level 1.
     */
    private void open(Intent intent) throws Exception {
        mActivity = start(ChuangGuanModeActivity.class, intent);
        awaitLevel(mActivity, 1);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Taps the right option for each level in from..to. Level 3, for example, reads
     * XC_ANSWERS.charAt(2) = 'C', and 'C' - 'A' = 2 picks fl_optionc. Each level is awaited before
     * the tap, so a tap never lands on a level that is still loading.
     */
    private void passChoiceLevels(int from, int to) throws Exception {
        int[] options = {R.id.fl_optiona, R.id.fl_optionb, R.id.fl_optionc, R.id.fl_optiond};
        for (int level = from; level <= to; level++) {
            awaitLevel(mActivity, level);
            click(view(options[XC_ANSWERS.charAt(level - 1) - 'A']));
        }
    }

    @Test
    public void aChoiceLevelFromTheHomeTileSavesProgressAndLoadsTheNext() throws Exception {
        openFromTile(R.id.fl_xcxz_exe, "xc");
        // A new user's first level query carries level "0".
        assertEquals("0", sent(mUserid, "queryXcxzLevel").get(0).get("level"));
        assertEquals(View.VISIBLE, view(R.id.view_xzt).getVisibility());
        assertEquals("学而时习之", text(view(R.id.tv_timu)));

        click(view(R.id.fl_optiona));
        assertEquals(View.VISIBLE, view(R.id.iv_optiona).getVisibility());
        awaitLevel(mActivity, 2);
        // After level 1 is passed, the server holds level 1 for the scene "xc", and the update
        // request carried the same level.
        assertEquals(1, mServer.savedLevel(mUserid, "xc"));
        assertEquals("1", sent(mUserid, "updateUserLevel").get(0).get("level"));
        assertEquals("水陆草木之花", text(view(R.id.tv_timu)));
    }

    @Test
    public void aTongjiaziLevelFromTheHomeTileIsPassedByTypingBothCharacters() throws Exception {
        // Marks the tongjiazi mode unlocked in the local cache, so the tile opens the level
        // directly instead of showing a lock float.
        SharedPreferencesUtil.getInstance(app()).setUnLock("tjz", true);
        openFromTile(R.id.fl_tjz_exe, "tjz");
        View tjz = view(R.id.view_tjz);
        assertEquals(View.VISIBLE, tjz.getVisibility());
        assertEquals("学而时习之，不亦说乎？", text(tjz.findViewById(R.id.tv_timu)));

        ((EditText) view(R.id.et_tongjiazi1)).setText("说");
        ((EditText) view(R.id.et_tongjiazi2)).setText("悦");
        // No button is tapped: filling both fields is enough for the screen to accept the answer
        // and move on.
        awaitLevel(mActivity, 2);
        assertEquals(1, mServer.savedLevel(mUserid, "tjz"));
        assertEquals("师者，所以传道受业解惑也。", text(tjz.findViewById(R.id.tv_timu)));
    }

    /** The answer 有仙则名 is the sentence's second clause: 仙 is given, the rest is picked. */
    @Test
    public void aFillInLevelWhoseAnswerIsNotTheFirstClauseCanBeFinished() throws Exception {
        // Unlocks the fill-in mode locally so its tile goes straight to level 1.
        SharedPreferencesUtil.getInstance(app()).setUnLock("mjtk", true);
        openFromTile(R.id.fl_mjtk_exe, "mjtk");
        assertEquals(View.VISIBLE, view(R.id.view_mjtk).getVisibility());
        // Child 1 of the sentence container is the row for the answer clause; its second cell
        // already shows the given character.
        ViewGroup answerRow = (ViewGroup) ((ViewGroup) view(R.id.ll_juzi_container)).getChildAt(1);
        assertEquals("仙", text(answerRow.getChildAt(1).findViewById(R.id.tv_grid)));

        // For each missing character, the loop searches the bottom grid for the first button with
        // that text and taps it. If no button has the character, getChildAt runs past the end, and
        // the test fails with an exception.
        for (String character : new String[]{"有", "则", "名"}) {
            ViewGroup buttons = (ViewGroup) view(R.id.fl_bottom_grid_container);
            int i = 0;
            while (!character.equals(text(buttons.getChildAt(i).findViewById(R.id.tv_grid)))) {
                i++;
            }
            click(buttons.getChildAt(i).findViewById(R.id.rl_grid));
        }
        awaitLevel(mActivity, 2);
        assertEquals(1, mServer.savedLevel(mUserid, "mjtk"));
    }

    @Test
    public void aWrongChoiceIsMarkedWrongSavesNothingAndCanBeRetried() throws Exception {
        // Opened with a bare intent rather than through the home screen, since only the screen's
        // own behaviour is checked here.
        open(new Intent().putExtra("mtype", "xc"));
        click(view(R.id.fl_optionb));
        assertEquals(View.VISIBLE, view(R.id.iv_optionb).getVisibility());
        assertEquals(R.mipmap.play_tk_wrong, shadowOf(((ImageView) view(R.id.iv_optionb)).getDrawable()).getCreatedFromResId());
        click(view(R.id.fl_optiona));
        // A tap while the wrong mark is still showing is ignored: option A gets no mark.
        assertEquals("locked while the mark shows", View.GONE, view(R.id.iv_optiona).getVisibility());

        // Advancing the clock by one second lets the mark's timed hide run; after that the level
        // accepts taps again and nothing has been saved.
        idle(1000);
        assertEquals(View.GONE, view(R.id.iv_optionb).getVisibility());
        assertTrue(sent(mUserid, "updateUserLevel").isEmpty());
        click(view(R.id.fl_optiona));
        awaitLevel(mActivity, 2);
    }

    @Test
    public void theLevelListOpensAReachedLevelAndAReplayedLevelSavesNothing() throws Exception {
        open(new Intent().putExtra("mtype", "xc"));
        passChoiceLevels(1, 1);
        awaitLevel(mActivity, 2);

        click(view(R.id.ll_show_cardxh_list));
        RecyclerView list = (RecyclerView) view(R.id.recyclerview);
        idle(100);
        // Adapter position 2 is level 3, which this user has not reached, so the tap only brings
        // up the float.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("level 3 is not reached", View.VISIBLE, view(R.id.fl_float).getVisibility());
        // Position 0 is level 1, which has been reached, so the tap reloads it and closes the
        // float.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitLevel(mActivity, 1);
        assertEquals(View.GONE, view(R.id.fl_float).getVisibility());
        // The third level query, the one made for the picked level, carries level "1".
        assertEquals("1", sent(mUserid, "queryXcxzLevel").get(2).get("level"));

        passChoiceLevels(1, 1);
        awaitLevel(mActivity, 2);
        // Passing level 1 again adds no second progress update, because replaying an earlier level
        // saves nothing.
        assertEquals(1, sent(mUserid, "updateUserLevel").size());
    }

    /** Passing level 3 needs more levels unlocked, passing level 6 a VIP, which the user buys. */
    @Test
    public void theNextLevelsGatesShowTheirFloatsForANonVip() throws Exception {
        // Writes the login flag into the app's preferences file, as a logged-in user would have
        // it.
        app().getSharedPreferences("wywlx", 0).edit().putBoolean("is_wx_login", true).commit();
        open(new Intent().putExtra("mtype", "xc"));
        passChoiceLevels(1, 3);
        awaitFloat(mActivity);
        assertEquals("解锁关卡", text(view(R.id.tv_float_title)));
        // The gate stops the flow after level 3: three levels were passed, but only 2 is saved.
        assertEquals(2, mServer.savedLevel(mUserid, "xc"));

        // With no ad available, the first unlock tap fails and the float stays up.
        click(view(R.id.tv_float_btn1));
        TestServer.await(() -> true);
        assertEquals("no ad could be shown", View.VISIBLE, view(R.id.fl_float).getVisibility());
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(view(R.id.tv_float_btn1));
        passChoiceLevels(4, 6);
        // The unlock that follows the watched ad asks the server for 10 more levels, so levels 4
        // to 6 can be played.
        assertEquals("10", sent(mUserid, "addUnlockLevels").get(0).get("unlock_cnt"));
        awaitFloat(mActivity);
        assertEquals("会员专享", text(view(R.id.tv_float_title)));
        // The same pattern repeats at the VIP gate: level 6 was passed, but 5 is saved.
        assertEquals(5, mServer.savedLevel(mUserid, "xc"));

        click(view(R.id.tv_float_btn1));
        Intent purchase = shadowOf(mActivity).getNextStartedActivity();
        BuyVipActivity buy = start(BuyVipActivity.class, purchase);
        ViewGroup wares = buy.findViewById(R.id.ll_wares);
        TestServer.await(() -> wares.getChildCount() > 0);
        // Alipay status "9000" together with orders reported paid makes the purchase succeed; the
        // finally block turns paid orders off so later tests see unpaid orders.
        PayTask.setNextResultStatusForTest("9000");
        mServer.setOrdersPaid(true);
        try {
            click(wares.getChildAt(0));
            TestServer.await(buy::isFinishing);
        } finally {
            mServer.setOrdersPaid(false);
        }
        // The purchase screen's result is handed back to the level screen, which then lifts the
        // VIP gate.
        shadowOf(mActivity).receiveResult(purchase, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        passChoiceLevels(7, 7);
        awaitLevel(mActivity, 8);
        assertEquals(7, mServer.savedLevel(mUserid, "xc"));
        assertEquals("a VIP now", View.GONE, view(R.id.fl_float).getVisibility());
    }

    @Test
    public void aRefusedUnlockSavesNothingAndLoadsNoLevel() throws Exception {
        app().getSharedPreferences("wywlx", 0).edit().putBoolean("is_wx_login", true).commit();
        open(new Intent().putExtra("mtype", "xc"));
        passChoiceLevels(1, 3);
        awaitFloat(mActivity);
        // The unlock request after the ad is refused once by the server, which answers with the
        // not-logged-in message.
        mServer.refuseNext("addUnlockLevels");
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(view(R.id.tv_float_btn1));
        TestServer.await(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mServer.savedLevel(mUserid, "xc"));
        // Only three level queries were made, so no fourth level was loaded after the refusal.
        assertEquals(3, sent(mUserid, "queryXcxzLevel").size());
    }

    @Test
    public void aVipPassesTheGatesUpToTheFinishPage() throws Exception {
        app().getSharedPreferences("wywlx", 0).edit().putBoolean("is_wx_login", true).commit();
        // The user is a VIP on the server; openFromTile waits until the local cache agrees.
        mServer.setVip(mUserid, true);
        openFromTile(R.id.fl_xcxz_exe, "xc");
        passChoiceLevels(1, 9);
        // Each poll advances the clock, so delayed steps of the last level's finish are run before
        // the finish page is checked.
        TestServer.await(() -> {
            idle(100);
            return view(R.id.ll_finishi_page).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, view(R.id.fl_float).getVisibility());
        assertEquals(9, mServer.savedLevel(mUserid, "xc"));

        // Leaving from the finish page finishes the level screen.
        click(view(R.id.tv_back_index));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aHintSpendsATicketThenNeedsAnAd() throws Exception {
        open(new Intent().putExtra("mtype", "xc"));
        // Five hints are free: each shows option A's answer without the ad icon and is then
        // closed.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, view(R.id.iv_tishi_ad_icon).getVisibility());
            click(view(R.id.ll_tishi_btn));
            assertEquals(View.VISIBLE, view(R.id.fl_tishi_area).getVisibility());
            assertEquals("A", text(view(R.id.tv_tishi_text)));
            click(view(R.id.iv_tishi_close));
        }
        // Once the free hints are used up, the hint button shows the ad icon, and a tap with no ad
        // shows no hint.
        assertEquals(View.VISIBLE, view(R.id.iv_tishi_ad_icon).getVisibility());
        click(view(R.id.ll_tishi_btn));
        idle(0);
        assertEquals("no ad could be shown", View.GONE, view(R.id.fl_tishi_area).getVisibility());

        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(view(R.id.ll_tishi_btn));
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.fl_tishi_area).getVisibility());
        // A hint bought with an ad is reported to the server with the ad action "tishi_ts_xc" for
        // this user.
        TestServer.await(() -> mServer.adReports().stream().anyMatch(report ->
                mUserid.equals(report.get("userid")) && "tishi_ts_xc".equals(report.get("adaction"))));
    }
}
