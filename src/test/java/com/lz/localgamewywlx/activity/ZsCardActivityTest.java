/*
 * Drives the knowledge-card screen for each mode against the test server. Cards load a page at a
 * time through an action whose name contains CardPage, keyed by a 1-based cardxh. The current
 * card's number shows in tv_txh. Each test uses a fresh signed-in user, because the server keeps
 * unlocks per user, and picks that user's requests out of the server log by userid.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZsCardActivityTest {

    private StubServer mServer;
    private String mUserid;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        // Clearing the store keeps a card collected in one test from showing as already collected
        // in the next.
        TestServer.resetWrongAnswerStore();
        // A new user each test: the server keeps card unlocks per user.
        mUserid = "t6card" + System.nanoTime();
        // Writing the userid before any screen is built makes the screens' requests carry it,
        // which is how lastCardPage and requestCount find them.
        prefs().edit().putString("userid", mUserid).putBoolean("is_wx_login", true).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wywlx", Context.MODE_PRIVATE);
    }

    /** The cards as the home tile opens them (the scene's lock taken off as an earlier unlock would). */
    private void openFromHome(int tile, String scene) throws Exception {
        prefs().edit().putBoolean("unlock_" + scene, true).commit();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The clock is moved on 1100 ms before every tap so that no tap falls within a second of
        // the one before.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        index.findViewById(tile).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ZsCardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(scene, intent.getStringExtra("mtype"));
        open(intent);
    }

    private void open(String mtype) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ZsCardActivity.class).putExtra("mtype", mtype));
    }

    private void open(Intent intent) throws Exception {
        mActivity = Robolectric.buildActivity(ZsCardActivity.class, intent).setup().get();
        // tv_txh fills once the first page of cards has arrived.
        TestServer.await(() -> text(R.id.tv_txh).length() > 0);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view.performClick();
    }

    private void click(int id) {
        click(mActivity.findViewById(id));
    }

    /** The laid-out card at a position of the loaded list. */
    private View card(int position) {
        RecyclerView cards = mActivity.findViewById(R.id.card_view);
        // findViewByPosition returns null for a position that is not laid out, which the unlock
        // tests poll for.
        return cards.getLayoutManager().findViewByPosition(position);
    }

    private String cardText(int position, int id) {
        return ((TextView) card(position).findViewById(id)).getText().toString();
    }

    private void next(String txh) throws Exception {
        click(R.id.iv_next_card);
        // Waits for the label rather than the click, because reaching the target card may need a
        // page load first.
        TestServer.await(() -> text(R.id.tv_txh).equals(txh));
    }

    /** A finger drawn from right to left across the cards. */
    private void swipe(String txh) throws Exception {
        RecyclerView cards = mActivity.findViewById(R.id.card_view);
        // Ten moves of 7% of the width, 20 ms apart, drag the finger from 90% to 20% across at
        // mid-height, one gesture sharing a single down time.
        long down = SystemClock.uptimeMillis();
        float y = cards.getHeight() / 2f;
        float x = cards.getWidth() * 0.9f;
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            x -= cards.getWidth() * 0.07f;
            cards.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Up to 100 frames of 16 ms let the list settle. The await after them covers a page that
        // still has to load.
        for (int i = 0; i < 100 && !text(R.id.tv_txh).equals(txh); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        TestServer.await(() -> text(R.id.tv_txh).equals(txh));
    }

    private Map<String, String> lastCardPage() {
        List<Map<String, String>> requests = mServer.requests();
        // Scanning from the end returns this user's newest card-page request, or null if there is
        // none. Any action containing CardPage matches, the ByWord one included.
        for (int i = requests.size() - 1; i >= 0; i--) {
            Map<String, String> r = requests.get(i);
            if (mUserid.equals(r.get("userid")) && r.get("action").contains("CardPage")) return r;
        }
        return null;
    }

    private int requestCount(String action) {
        int n = 0;
        for (Map<String, String> r : mServer.requests()) {
            if (action.equals(r.get("action")) && mUserid.equals(r.get("userid"))) n++;
        }
        return n;
    }

    @Test
    public void theXcTileOpensChoiceCardsAndShowsTheAnswer() throws Exception {
        openFromHome(R.id.fl_xcxz, "xc");
        assertEquals("queryXcxzCardPage", lastCardPage().get("action"));
        assertEquals("1", lastCardPage().get("cardxh"));
        assertEquals("1.", text(R.id.tv_txh));
        assertEquals("学而时习之", cardText(0, R.id.tv_timu));
        // INVISIBLE rather than GONE, so the hidden answer still takes its space on the card.
        assertEquals(View.INVISIBLE, card(0).findViewById(R.id.tv_answer).getVisibility());

        click(card(0).findViewById(R.id.tv_show_answer));
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.tv_answer).getVisibility());
        assertEquals("代词，代指学过的知识", cardText(0, R.id.tv_answer));
    }

    @Test
    public void aTongjiaziCardShowsThePairAndTheExplanation() throws Exception {
        openFromHome(R.id.fl_tjz, "tjz");
        assertEquals("queryTjzCardPage", lastCardPage().get("action"));
        // The pair fields stay empty until the answer is shown.
        assertEquals("", cardText(0, R.id.tv_tongjiazi1));

        click(card(0).findViewById(R.id.tv_show_answer));
        assertEquals("说", cardText(0, R.id.tv_tongjiazi1));
        assertEquals("悦", cardText(0, R.id.tv_tongjiazi2));
        assertEquals("“说”通“悦”，愉快。", cardText(0, R.id.tv_answer));
    }

    @Test
    public void aFillInCardWritesTheAnswerIntoTheSentence() throws Exception {
        openFromHome(R.id.fl_mjtk, "mjtk");
        assertEquals("queryMjtkCardPage", lastCardPage().get("action"));
        EditText blank = card(0).findViewById(R.id.et_juzi);
        assertEquals("", blank.getText().toString());

        click(card(0).findViewById(R.id.tv_show_answer));
        assertEquals("有仙则名", blank.getText().toString());
        assertEquals("有仙则名", cardText(0, R.id.tv_answer));
    }

    @Test
    public void mixedCardsPageOnAsTheUserNearsTheEnd() throws Exception {
        openFromHome(R.id.fl_zhlx, "zhlx");
        assertEquals("queryZhlxCardPage", lastCardPage().get("action"));
        // The first page holds three cards, so moving to card 2 already asks for the next page,
        // starting at cardxh 4.
        swipe("2.");
        TestServer.await(() -> "4".equals(lastCardPage().get("cardxh")));
        assertEquals("学而时习之，不亦说乎？", cardText(1, R.id.tv_timu));
        next("3.");
        assertEquals("有仙则名", cardText(2, R.id.tv_answer));
        next("4.");
        assertEquals("缘溪行", cardText(3, R.id.tv_timu));
    }

    @Test
    public void wordCardsLoadByTheWord() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ZsCardActivity.class)
                .putExtra("mtype", "zhuanti").putExtra("word", "之"));
        assertEquals("queryXcxzCardPageByWord", lastCardPage().get("action"));
        assertEquals("之", lastCardPage().get("word"));
        assertEquals("1.", text(R.id.tv_txh));
        next("2.");
        assertEquals("水陆草木之花", cardText(1, R.id.tv_timu));
        next("3.");
        assertEquals("渔人甚异之", cardText(2, R.id.tv_timu));
    }

    @Test
    public void aCardIsCollectedIntoTheBookAndTakenOut() throws Exception {
        open("xc");
        TextView label = card(0).findViewById(R.id.tv_sc);
        TestServer.await(() -> "收藏".equals(label.getText().toString()));
        TiMuBean key = new TiMuBean();
        key.setGameScene("xc");
        key.setTmtype("xz");
        key.setTid("1001");

        // The same control toggles: the first tap adds the card to the book as xc, xz, 1001, and
        // the second takes it out.
        click(card(0).findViewById(R.id.ll_sc));
        TestServer.await(() -> "已收藏".equals(label.getText().toString()));
        assertTrue(DbService.getInstance(mActivity).isInCtb(key));

        click(card(0).findViewById(R.id.ll_sc));
        TestServer.await(() -> "收藏".equals(label.getText().toString()));
        assertFalse(DbService.getInstance(mActivity).isInCtb(key));
    }

    private RecyclerView numbers() {
        return mActivity.findViewById(R.id.fl_float).findViewById(R.id.recyclerview);
    }

    private void pickNumber(int n) {
        RecyclerView numbers = numbers();
        // Scrolling and idling lay out the row so findViewByPosition does not return null. n is
        // 1-based, so the row index is n - 1.
        numbers.scrollToPosition(n - 1);
        ShadowLooper.idleMainLooper();
        click(numbers.getLayoutManager().findViewByPosition(n - 1));
    }

    @Test
    public void theNumberListJumpsToAnOpenCardOnly() throws Exception {
        open("zhlx");
        click(R.id.ll_show_cardxh_list);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fl_float).getVisibility());
        // Number 7 is refused: the float stays, the card stays at 1. and the list still holds the
        // first page of 3, so no page was loaded.
        pickNumber(7);
        assertEquals("locked", View.VISIBLE, mActivity.findViewById(R.id.fl_float).getVisibility());
        assertEquals("1.", text(R.id.tv_txh));
        assertEquals(3, ((RecyclerView) mActivity.findViewById(R.id.card_view)).getAdapter().getItemCount());

        // Nothing listens on port 1 of localhost, so the jump to 5 fails with the network toast.
        // The list's children must then still match its adapter.
        System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        pickNumber(5);
        TestServer.await(() -> "请检查当前网络".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView cards = mActivity.findViewById(R.id.card_view);
        ShadowLooper.idleMainLooper();
        assertEquals("cards as the list now holds", cards.getAdapter().getItemCount(), cards.getChildCount());
        // TestServer.get() points HttpUtil back at the test server, so the same pick now loads
        // from cardxh 5 and closes the float.
        TestServer.get();
        pickNumber(5);
        TestServer.await(() -> "5.".equals(text(R.id.tv_txh)));
        assertEquals("5", lastCardPage().get("cardxh"));
        assertEquals(View.GONE, mActivity.findViewById(R.id.fl_float).getVisibility());
    }

    @Test
    public void progressIsKeptAndTheEarlierPageComesBack() throws Exception {
        open("zhlx");
        // Reaching card 5 and finishing, then reopening, requests cardxh 5 directly, so the
        // current card survives.
        for (int i = 2; i <= 5; i++) next(i + ".");
        mActivity.finish();

        open("zhlx");
        assertEquals("5", lastCardPage().get("cardxh"));
        assertEquals("5.", text(R.id.tv_txh));
        // Stepping back from 5 needs the earlier page, fetched with cardxh 3. The list then holds
        // at least 6 cards and shows 4., and a second tap reaches 3.
        click(R.id.iv_last_card);
        TestServer.await(() -> "3".equals(lastCardPage().get("cardxh")));
        RecyclerView cards = mActivity.findViewById(R.id.card_view);
        TestServer.await(() -> cards.getAdapter().getItemCount() >= 6 && "4.".equals(text(R.id.tv_txh)));
        click(R.id.iv_last_card);
        TestServer.await(() -> "3.".equals(text(R.id.tv_txh)));
    }

    @Test
    public void theAdUnlockCardOpensTheNextCardsAfterAnAd() throws Exception {
        open("xc");
        next("2.");
        next("3.");
        click(R.id.iv_next_card);
        TestServer.await(() -> card(3) != null);
        // The fourth row is the ad-unlock card. It has no number in tv_txh and shows 3 in
        // tv_adunlock_cnt.
        assertEquals("", text(R.id.tv_txh));
        assertEquals("3", cardText(3, R.id.tv_adunlock_cnt));

        click(card(3).findViewById(R.id.tv_see_ad));
        TestServer.await(() -> true);
        // A failed ad play must not report an unlock. After a successful play the screen sends
        // addUnlockCardCnt once, reports jiesuo_zsk_xc and loads from cardxh 4.
        assertEquals("no ad could be shown", 0, requestCount("addUnlockCardCnt"));

        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(card(3).findViewById(R.id.tv_see_ad));
        TestServer.await(() -> "4.".equals(text(R.id.tv_txh)));
        assertEquals("4", lastCardPage().get("cardxh"));
        assertEquals(1, requestCount("addUnlockCardCnt"));
        assertEquals("jiesuo_zsk_xc", mServer.adReports().get(mServer.adReports().size() - 1).get("adaction"));
        // The unlock row is rebound as a question card, so this waits for its tv_timu before
        // reading it.
        TestServer.await(() -> card(3) != null && card(3).findViewById(R.id.tv_timu) != null);
        assertEquals("青，取之于蓝，而青于蓝", cardText(3, R.id.tv_timu));
    }

    @Test
    public void theVipUnlockCardOpensTheNextCardsAfterAPaidPurchase() throws Exception {
        open("sc");
        next("2.");
        next("3.");
        click(R.id.iv_next_card);
        TestServer.await(() -> card(3) != null);
        assertEquals("7", cardText(3, R.id.tv_total_cnt));

        click(card(3).findViewById(R.id.ll_czvip));
        Intent purchase = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), purchase.getComponent().getClassName());
        // A cancelled purchase starts nothing further and loads no new page.
        shadowOf(mActivity).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("1", lastCardPage().get("cardxh"));

        // The server learns of the VIP first, so the reload after a paid result finds the cards
        // open.
        mServer.setVip(mUserid, true);
        shadowOf(mActivity).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        TestServer.await(() -> "4.".equals(text(R.id.tv_txh)));
        assertEquals("4", lastCardPage().get("cardxh"));
        assertEquals("濯清涟而不妖", cardText(3, R.id.tv_timu));
    }
}
