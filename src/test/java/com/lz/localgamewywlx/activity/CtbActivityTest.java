/*
 * Robolectric tests for the wrong-answer book. setUp clears the stub's wrong-answer store and
 * stores a unique logged-in user id in preferences. It then writes three cards into the local
 * database: two choice cards, in the scenes "xc" and "zhuanti", and one tongjiazi card. The tests
 * open the book from the mine tab behind an ad gate, check the per-scene counts, and check that a
 * scene's cards are replayed in collection mode from local data.
 */
package com.lz.localgamewywlx.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtbActivityTest {

    private StubServer mServer;
    private String mUserid;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        TestServer.resetWrongAnswerStore();
        // nanoTime makes the user id unique per run, so requests from earlier runs on the shared
        // server never match it.
        mUserid = "t6ctb" + System.nanoTime();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("wywlx", Context.MODE_PRIVATE).edit()
                .putString("userid", mUserid).putBoolean("is_wx_login", true).commit();
        DbService db = DbService.getInstance(app);
        // The "zhuanti" card is counted under the same choice counter as "xc", which is why that
        // counter is expected to show 2.
        db.insertCtb(choice("xc", "1001", "学而时习之"));
        db.insertCtb(choice("zhuanti", "1008", "渔人甚异之"));
        TiMuBean tjz = new TiMuBean();
        tjz.setGameScene("tjz");
        tjz.setTmtype("tjz");
        tjz.setTid("3001");
        tjz.setTimu("学而时习之，不亦说乎？");
        tjz.setWord("说");
        tjz.setAnswer("悦");
        db.insertCtb(tjz);
    }

    /**
     * Builds a choice card with two options whose answer is option A.
     */
    private static TiMuBean choice(String scene, String tid, String timu) {
        TiMuBean bean = new TiMuBean();
        bean.setGameScene(scene);
        bean.setTmtype("xz");
        bean.setTid(tid);
        bean.setTimu(timu);
        bean.setOptiona("A");
        bean.setOptionb("B");
        bean.setAnswer("A");
        return bean;
    }

    /**
     * Moves the clock 1.1 s forward before each tap so the screens' anti-shake does not drop taps
     * that come close together.
     */
    private static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view.performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMineTabOpensTheBookAfterAnAdAndItCountsEachScene() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index.findViewById(R.id.tv_tab_mine));
        click(index.findViewById(R.id.fl_ctb));
        // The float's button needs a watched ad; with no ad available nothing is started.
        click(index.findViewById(R.id.tv_float_btn1));
        TestServer.await(() -> true);
        assertNull("no ad could be shown", shadowOf(index).getNextStartedActivity());

        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(index.findViewById(R.id.tv_float_btn1));
        TestServer.await(() -> index.findViewById(R.id.fl_float).getVisibility() == View.GONE);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(CtbActivity.class.getName(), intent.getComponent().getClassName());

        CtbActivity book = Robolectric.buildActivity(CtbActivity.class, intent).setup().get();
        // The counts are loaded asynchronously, so the test waits for the choice count before
        // reading the others: choice 2, tongjiazi 1, the rest 0.
        TestServer.await(() -> text(book, R.id.tv_xcxz_cnt).equals("2"));
        assertEquals("1", text(book, R.id.tv_tjz_cnt));
        assertEquals("0", text(book, R.id.tv_zhlx_cnt));
        assertEquals("0", text(book, R.id.tv_scxz_cnt));
        assertEquals("0", text(book, R.id.tv_mjtk_cnt));
    }

    @Test
    public void aSceneWithCardsOpensThemInCollectionModeAndAnEmptyOneDoesNot() throws Exception {
        CtbActivity book = Robolectric.buildActivity(CtbActivity.class).setup().get();
        TestServer.await(() -> text(book, R.id.tv_xcxz_cnt).equals("2"));
        click(book.findViewById(R.id.fl_mjtk));
        // The fill-in scene has no cards, so tapping it starts nothing.
        assertNull(shadowOf(book).getNextStartedActivity());

        click(book.findViewById(R.id.fl_xcxz));
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals("xc", intent.getStringExtra("mtype"));
        assertTrue(intent.getBooleanExtra("fromCollection", false));

        // Request count before the card screen opens, so only requests it makes are checked below.
        int sent = mServer.requests().size();
        ZsCardActivity cards = Robolectric.buildActivity(ZsCardActivity.class, intent).setup().get();
        TestServer.await(() -> text(cards, R.id.tv_txh).equals("1."));
        RecyclerView list = cards.findViewById(R.id.card_view);
        String first = ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_timu)).getText().toString();
        click(cards.findViewById(R.id.iv_next_card));
        TestServer.await(() -> text(cards, R.id.tv_txh).equals("2."));
        String second = ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_timu)).getText().toString();
        // The order of the two cards is not fixed, so their texts are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("学而时习之", "渔人甚异之")), new HashSet<>(Arrays.asList(first, second)));
        assertEquals(2, list.getAdapter().getItemCount());
        // No request for this user asks for a card page: in collection mode the cards come from
        // the local book, not from the server.
        for (Map<String, String> r : mServer.requests().subList(sent, mServer.requests().size())) {
            assertFalse(mUserid.equals(r.get("userid")) && r.get("action").contains("CardPage"));
        }
    }
}
