/*
 * Drives the choice-question quiz screen under Robolectric against the test server. Setup creates
 * the server, then a fresh user, then the screen for the xc scene, and waits for level 1. That
 * order lets the first test count exactly one queryXcxzNext for that user. Each test then taps
 * options and checks the wrong-answer book, the level saved on the server and the float shown when
 * stamina runs out.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.StubServer;

import static com.lz.localgamewywlx.activity.QuizScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XztActivityTest {

    private StubServer mServer;

    private String mUserid;

    private XztActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        mUserid = newUser();
        // The tl_scene value, tl_xc, is the same key the tests pass to useStamina, so draining it
        // there empties this screen's stamina.
        mActivity = start(XztActivity.class, new Intent()
                .putExtra("game_scene", "xc").putExtra("tl_scene", "tl_xc").putExtra("ts_scene", "ts_xc"));
        awaitLevel(mActivity, 1);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /** Level 1 took one of the ten stamina; eight more are used, so level 2 takes the last. */
    @Test
    public void runsTheServersQuestionsBooksWrongPicksAndStopsWhenStaminaRunsOut() throws Exception {
        assertEquals(1, sent(mUserid, "queryXcxzNext").size());
        assertEquals("学而时习之", text(view(R.id.tv_timu)));
        useStamina("tl_xc", 8);

        // B is the wrong pick for level 1: the book gains exactly one entry, xz:1001, and the
        // level stays. idle(1000) lets the screen's delayed step run before A, the right pick, is
        // tapped.
        click(view(R.id.fl_optionb));
        TestServer.await(() -> book("xc").equals(Collections.singletonList("xz:1001")));
        idle(1000);
        click(view(R.id.fl_optiona));
        awaitLevel(mActivity, 2);
        // Only the passed level 1 is saved, so the server's saved level trails the level shown by
        // one.
        assertEquals(1, mServer.savedLevel(mUserid, "xc"));

        // With no stamina left, passing level 2 still saves it on the server, but the screen stays
        // on 2. and shows the no-stamina float instead of moving on.
        click(view(R.id.fl_optionb));
        awaitFloat(mActivity);
        assertEquals("体力不足", text(view(R.id.tv_float_title)));
        assertEquals(2, mServer.savedLevel(mUserid, "xc"));
        assertEquals("2.", text(view(R.id.tv_level)));
    }

    @Test
    public void theNoStaminaFloatGoesOnAfterAnAdAndItsCloseLeaves() throws Exception {
        useStamina("tl_xc", 9);
        click(view(R.id.fl_optiona));
        awaitFloat(mActivity);
        // The first ad tap plays no ad, so the float must stay. Once the next play is set to
        // succeed, the same button restores stamina, closes the float and loads level 2.
        click(view(R.id.tv_float_btn1));
        TestServer.await(() -> true);
        assertEquals("no ad could be shown", View.VISIBLE, view(R.id.fl_float).getVisibility());

        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(view(R.id.tv_float_btn1));
        awaitLevel(mActivity, 2);
        assertEquals(View.GONE, view(R.id.fl_float).getVisibility());

        useStamina("tl_xc", 9);
        click(view(R.id.fl_optionb));
        awaitFloat(mActivity);
        // Closing the float instead of watching an ad finishes the screen.
        click(view(R.id.iv_float_close));
        assertTrue(mActivity.isFinishing());
    }
}
