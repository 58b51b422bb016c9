/*
 * Drives the start screen under Robolectric to check the topics tab against the shared stub
 * server. The tab holds a function-word list and a content-word grid, and each word is either
 * open, ad-locked or VIP-locked; tapping a locked word shows the fl_float panel. openTab or a test
 * builds the activity into mActivity, which loaded and assertOpens read afterwards. loaded finds
 * the page's RecyclerView and waits until its adapter holds the server's items, and row scrolls a
 * position into view before returning its item view. Unlocks and VIP state are read back from the
 * "wywlx" preferences, which the app writes.
 */
package com.lz.localgamewywlx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.activity.BuyVipActivity;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.activity.WordDetailActivity;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topics tab of the start screen: the function-word list, the content-word grid, their locks. */
@RunWith(RobolectricTestRunner.class)
public class FragmentZhuanTiTest {

    /**
     * Used only to mark a user as VIP on the server and to clear that mark afterwards.
     */
    private StubServer mServer;
    /**
     * Set by openTab or by the VIP test itself; loaded, assertOpens and buyVip dereference it, so
     * it must be set before any of them runs.
     */
    private IndexActivity mActivity;

    @Before
    public void setUp() {
        mServer = TestServer.get();
    }

    /**
     * The preferences file the app keeps its state in; the tests read its unlock keys and is_vip
     * flag and write userid and is_wx_login.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wywlx", Context.MODE_PRIVATE);
    }

    private void click(View view) {
        // Each tap first moves the fake clock 1.1 s forward, so two taps in a row are never within
        // a second of each other on the clock. Idling the main looper afterwards runs whatever the
        // click posted before the caller asserts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The start screen, switched to the topics tab, with the function-word list loaded. */
    private RecyclerView openTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be tapped.
        mActivity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(mActivity.findViewById(R.id.tv_tab_zhuanti));
        // The function-word page is the one shown first, and the server sends five words for it.
        return loaded(FragmentZhuanTi_XuCi.class, 5);
    }

    /** The page's list once the server's words are in it (the page asks 150 ms after it shows). */
    private RecyclerView loaded(Class<? extends Fragment> page, int count) throws Exception {
        // 200 ms of main-looper time covers the page's 150 ms delay before it asks the server.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = null;
        // Searches the activity's fragments for the topics tab, then that tab's child fragments
        // for the wanted page. If no page of that class is attached, list stays null and the
        // wait's condition throws NullPointerException as soon as it runs.
        for (Fragment tab : mActivity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentZhuanTi) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(f)) {
                        list = f.getView().findViewById(R.id.recyclerview);
                    }
                }
            }
        }
        // The lambda needs an effectively final variable, and list is reassigned inside the loop.
        RecyclerView found = list;
        // The count must match exactly, so a page that shows stale or extra items keeps the wait
        // going.
        TestServer.await(() -> found.getAdapter().getItemCount() == count);
        // A further 100 ms lets work posted after the adapter changed, such as layout, run before
        // rows are looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return found;
    }

    /** The row at the position, scrolled into view (the screen is short). */
    private static View row(RecyclerView list, int position) {
        // After the scroll, the idle lets the list lay out and bind the holder. Without it,
        // findViewHolderForAdapterPosition can give null and the itemView access throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private void assertOpens(String word, String mtype) {
        // getNextStartedActivity removes the intent it returns, so each call checks one launch. If
        // nothing was started, the intent is null and the next line throws.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(word, intent.getStringExtra("word"));
        assertEquals(mtype, intent.getStringExtra("mtype"));
    }

    @Test
    public void theFunctionWordListAndTheContentWordGridSwitchByTheirTitlesAndOpenAWord() throws Exception {
        RecyclerView xuci = openTab();
        String[] words = {"之", "而", "其", "以", "乎"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], text(row(xuci, i), R.id.tv_word));
        }
        // Row 0 is open: it shows the go arrow and no lock. Row 2 is ad-locked with the index_s
        // image, and row 3 is VIP-locked with bm_icon_viplock and no go arrow.
        assertEquals("代词、助词、动词", text(row(xuci, 0), R.id.tv_cixing));
        assertEquals(View.VISIBLE, visibility(row(xuci, 0), R.id.iv_go_icon));
        assertEquals(View.GONE, visibility(row(xuci, 0), R.id.iv_lock_icon));
        ImageView adLock = row(xuci, 2).findViewById(R.id.iv_lock_icon);
        assertEquals(View.VISIBLE, adLock.getVisibility());
        assertEquals(R.mipmap.index_s, shadowOf(adLock.getDrawable()).getCreatedFromResId());
        ImageView vipLock = row(xuci, 3).findViewById(R.id.iv_lock_icon);
        assertEquals(R.mipmap.bm_icon_viplock, shadowOf(vipLock.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(row(xuci, 3), R.id.iv_go_icon));

        click(row(xuci, 0));
        assertOpens("之", "xc");

        // Tapping the title switches pages. The side marker of the page that is not chosen becomes
        // INVISIBLE, not GONE.
        click(mActivity.findViewById(R.id.ll_shici_title));
        RecyclerView shici = loaded(FragmentZhuanTi_ShiCi.class, 2);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.iv_shici_left).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.iv_xuci_left).getVisibility());
        // Each grid row holds four word slots. In the first row, slot 1 has no overlay, slot 3 has
        // the overlay and the ad lock, and slot 4 has the VIP lock.
        View first = row(shici, 0);
        assertEquals("缘", text(first, R.id.tv_word1));
        assertEquals("孰", text(first, R.id.tv_word4));
        assertEquals(View.GONE, visibility(first, R.id.view_fuceng1));
        assertEquals(View.VISIBLE, visibility(first, R.id.view_fuceng3));
        assertEquals(View.VISIBLE, visibility(first, R.id.iv_lock_icon_ad3));
        assertEquals(View.VISIBLE, visibility(first, R.id.iv_lock_icon_vip4));
        assertEquals("走", text(row(shici, 1), R.id.tv_word1));
        // The second row's second slot is hidden rather than removed.
        assertEquals(View.INVISIBLE, visibility(row(shici, 1), R.id.fl_item2));

        // Slot 2 has no lock, so the tap goes straight to the detail screen with mtype "sc".
        click(first.findViewById(R.id.fl_item2));
        assertOpens("已", "sc");

        click(mActivity.findViewById(R.id.ll_xuci_title));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.iv_xuci_left).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.iv_shici_left).getVisibility());
    }

    @Test
    public void anAdLockedWordOpensOnlyAfterTheAdPlayed() throws Exception {
        RecyclerView xuci = openTab();
        // The row view is kept, so the later checks show that the same view is updated in place
        // once the word unlocks.
        View qi = row(xuci, 2);
        View frameFloat = mActivity.findViewById(R.id.fl_float);
        click(qi);
        assertEquals(View.VISIBLE, frameFloat.getVisibility());
        // Without the test switch, playing the ad fails. The app then toasts, starts nothing and
        // leaves the panel up.
        click(frameFloat.findViewById(R.id.tv_float_btn1));
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(View.VISIBLE, frameFloat.getVisibility());

        // The switch is set before each ad that should succeed; it is set again before the
        // content-word ad below.
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(frameFloat.findViewById(R.id.tv_float_btn1));
        assertEquals(View.GONE, frameFloat.getVisibility());
        assertOpens("其", "xc");
        // The unlock is stored as "unlock_xuci_item_" plus the word, and the row loses its lock. A
        // second tap then opens the word without the panel.
        assertTrue(prefs().getBoolean("unlock_xuci_item_其", false));
        assertEquals(View.GONE, visibility(qi, R.id.iv_lock_icon));
        assertEquals(View.VISIBLE, visibility(qi, R.id.iv_go_icon));
        click(qi);
        assertOpens("其", "xc");

        click(mActivity.findViewById(R.id.ll_shici_title));
        View first = row(loaded(FragmentZhuanTi_ShiCi.class, 2), 0);
        // Slot 3 of the first grid row is the ad-locked "异". Its unlock key uses the
        // "unlock_shici_item_" prefix and clears both the overlay and the ad lock.
        click(first.findViewById(R.id.fl_item3));
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(frameFloat.findViewById(R.id.tv_float_btn1));
        assertOpens("异", "sc");
        assertTrue(prefs().getBoolean("unlock_shici_item_异", false));
        assertEquals(View.GONE, visibility(first, R.id.view_fuceng3));
        assertEquals(View.GONE, visibility(first, R.id.iv_lock_icon_ad3));
    }

    @Test
    public void aVipLockedWordOpensAfterAPaidPurchase() throws Exception {
        RecyclerView xuci = openTab();
        // Row 3 is VIP-locked, so the tap shows the VIP panel that buyVip expects.
        click(row(xuci, 3));
        buyVip();
        assertOpens("以", "xc");

        click(mActivity.findViewById(R.id.ll_shici_title));
        click(row(loaded(FragmentZhuanTi_ShiCi.class, 2), 0).findViewById(R.id.fl_item4));
        buyVip();
        assertOpens("孰", "sc");
    }

    /** The VIP float's button, then a paid purchase. */
    private void buyVip() {
        View frameFloat = mActivity.findViewById(R.id.fl_float);
        assertEquals(View.VISIBLE, frameFloat.getVisibility());
        click(frameFloat.findViewById(R.id.tv_float_btn1));
        // The panel's button starts BuyVipActivity for a result with request code 1. Passing the
        // started intent back to receiveResult lets Robolectric match that request, and paysuccess
        // true makes the app hide the panel and open the word.
        ShadowActivity.IntentForResult purchase = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(BuyVipActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(1, purchase.requestCode);
        shadowOf(mActivity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertEquals(View.GONE, frameFloat.getVisibility());
    }

    @Test
    public void aSignedInVipSeesEveryWordOpen() throws Exception {
        // The nanoTime suffix makes the userid unique, so server state left by other runs cannot
        // match it.
        String userid = "t8vip" + System.nanoTime();
        // commit writes synchronously, so the app sees the signed-in user as soon as the activity
        // is built on the next line.
        prefs().edit().putString("userid", userid).putBoolean("is_wx_login", true).commit();
        mServer.setVip(userid, true);
        try {
            mActivity = Robolectric.buildActivity(IndexActivity.class).setup().get();
            // The app stores is_vip after asking the server. Waiting for it first means the lists
            // are bound with VIP status.
            TestServer.await(() -> prefs().getBoolean("is_vip", false));
            click(mActivity.findViewById(R.id.tv_tab_zhuanti));
            RecyclerView xuci = loaded(FragmentZhuanTi_XuCi.class, 5);
            // Both the ad-locked row and the VIP-locked row show no lock for a VIP.
            assertEquals(View.GONE, visibility(row(xuci, 2), R.id.iv_lock_icon));
            assertEquals(View.GONE, visibility(row(xuci, 3), R.id.iv_lock_icon));
            click(row(xuci, 3));
            assertOpens("以", "xc");
            click(mActivity.findViewById(R.id.ll_shici_title));
            View first = row(loaded(FragmentZhuanTi_ShiCi.class, 2), 0);
            assertEquals(View.GONE, visibility(first, R.id.view_fuceng3));
            assertEquals(View.GONE, visibility(first, R.id.iv_lock_icon_vip4));
            click(first.findViewById(R.id.fl_item4));
            assertOpens("孰", "sc");
        } finally {
            // Runs even when an assertion fails, so the shared server does not keep this user as a
            // VIP.
            mServer.setVip(userid, false);
        }
    }
}
