/*
 * Tests the level list screen, whose pages are fragments each holding a RecyclerView. The helpers
 * find the visible page, render its rows as text with a "(locked)" marker, and read the classid of
 * the newest request. Ad-locked articles open after a successful ad, and that unlock is kept in
 * preferences. VIP-locked articles open after a paid purchase result, or for a signed-in VIP.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.lz.localgamewywlx.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeiMoListActivityTest {

    private static BeiMoListActivity openLevel(IndexActivity index, int tile, int rows) throws Exception {
        click(index, tile);
        BeiMoListActivity list = open(index, BeiMoListActivity.class);
        // getChildCount counts rows that have been laid out, so this waits until the stub's list
        // for that level is bound.
        TestServer.await(() -> rows(list).getChildCount() == rows);
        return list;
    }

    /** The list of the page shown. */
    private static RecyclerView rows(BeiMoListActivity list) {
        for (Fragment page : list.getSupportFragmentManager().getFragments()) {
            // The page the user sees is the one whose visible hint is set; a page that has not
            // been created yet has no view.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.recyclerview);
            }
        }
        // Failing here gives a clear message instead of a null RecyclerView later.
        throw new AssertionError("no page shown");
    }

    /** Each row's title, author, and "(locked)" where its lock shows. */
    private static String shown(BeiMoListActivity list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            View row = rows(list).getChildAt(i);
            // Title and author text are joined, followed by a space or by "(locked) " when the
            // lock icon is visible.
            shown.append(text(row, R.id.tv_title)).append(text(row, R.id.tv_author))
                    .append(row.findViewById(R.id.iv_lock_icon).getVisibility() == View.VISIBLE ? "(locked) " : " ");
        }
        return shown.toString();
    }

    private static void tapRow(BeiMoListActivity list, int position) {
        // The child index equals the adapter position only while every row is laid out from the
        // top, as it is for these short lists.
        click(rows(list).getChildAt(position).findViewById(R.id.ll_item));
    }

    private static String lastClassid() {
        List<Map<String, String>> requests = TestServer.get().requests();
        return requests.get(requests.size() - 1).get("classid");
    }

    @Test
    public void eachLevelListsItsArticlesWithTheirLocks() throws Exception {
        IndexActivity index = home();
        // The elementary tile asks for classid 1 and shows two rows.
        BeiMoListActivity list = openLevel(index, R.id.fl_bei_mo_chuji, 2);
        assertEquals("1", lastClassid());
        assertEquals("学而｜孔子及其弟子 陋室铭｜刘禹锡(locked) ", shown(list));
        BeiMoListActivity high = openLevel(index, R.id.fl_bei_mo_gaoji, 3);
        assertEquals("3", lastClassid());
        assertEquals("劝学｜荀子 师说｜韩愈(locked) 马说｜韩愈(locked) ", shown(high));

        // The level titles switch the pages.
        click(high, R.id.ll_zhongji_title);
        TestServer.await(() -> rows(high).getChildCount() == 2);
        assertEquals("2", lastClassid());
        assertEquals("爱莲说｜周敦颐 桃花源记｜陶渊明(locked) ", shown(high));
        assertEquals(View.VISIBLE, visibility(high, R.id.view_zhongji_line));
        assertEquals(View.INVISIBLE, visibility(high, R.id.view_gaoji_line));
    }

    @Test
    public void anAdLockedArticleOpensAfterAnAd() throws Exception {
        BeiMoListActivity list = openLevel(home(), R.id.fl_bei_mo_chuji, 2);
        tapRow(list, 1);
        // A locked row shows the overlay instead of opening; its first button plays an ad.
        assertEquals(View.VISIBLE, visibility(list, R.id.fl_float));
        click(list, R.id.tv_float_btn1);
        TestServer.await(() -> true);
        // The first ad play fails, so nothing starts and the overlay stays open.
        assertNull("no ad could be shown", shadowOf(list).getNextStartedActivity());
        assertEquals(View.VISIBLE, visibility(list, R.id.fl_float));

        // Only the next play succeeds, which the ad utility allows tests to arrange.
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(list, R.id.tv_float_btn1);
        TestServer.await(() -> visibility(list, R.id.fl_float) == View.GONE);
        assertEquals("2", started(list, BeiMoActivity.class).getStringExtra("aid"));
        assertEquals("学而｜孔子及其弟子 陋室铭｜刘禹锡 ", shown(list));
        // The unlock is stored under the article's aid in preferences, which the next list reads.
        assertTrue(prefs().getBoolean("unlock_mobei_item_2", false));

        // Unlocked for good: a new list shows it open.
        BeiMoListActivity again = openLevel(home(), R.id.fl_bei_mo_chuji, 2);
        assertEquals("学而｜孔子及其弟子 陋室铭｜刘禹锡 ", shown(again));
        tapRow(again, 1);
        assertEquals("2", started(again, BeiMoActivity.class).getStringExtra("aid"));
    }

    @Test
    public void aVipLockedArticleOpensOnlyForAVip() throws Exception {
        BeiMoListActivity list = openLevel(home(), R.id.fl_bei_mo_zhongji, 2);
        tapRow(list, 1);
        // A VIP-locked row has no ad button; its first button starts the purchase screen.
        assertEquals("no ad for it", View.GONE, visibility(list, R.id.tv_float_btn2));
        click(list, R.id.tv_float_btn1);
        Intent purchase = started(list, BuyVipActivity.class);
        // A cancelled purchase starts nothing.
        shadowOf(list).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).getNextStartedActivity());

        click(list, R.id.tv_float_btn1);
        purchase = started(list, BuyVipActivity.class);
        // RESULT_OK with paysuccess set opens article 4 and closes the overlay.
        shadowOf(list).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertEquals("4", started(list, BeiMoActivity.class).getStringExtra("aid"));
        assertEquals(View.GONE, visibility(list, R.id.fl_float));

        // A VIP sees every article open.
        signInAsVip("5501");
        BeiMoListActivity vip = openLevel(home(), R.id.fl_bei_mo_gaoji, 3);
        assertEquals("劝学｜荀子 师说｜韩愈 马说｜韩愈 ", shown(vip));
        tapRow(vip, 2);
        assertEquals("7", started(vip, BeiMoActivity.class).getStringExtra("aid"));
    }
}
