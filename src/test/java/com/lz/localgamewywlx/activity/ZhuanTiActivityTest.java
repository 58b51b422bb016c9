/*
 * Runs the topic quiz for the word 之 against the test server. Opening it asks the server for that
 * word's choice questions, takes one stamina from the day's count and shows question 1. Each right
 * answer saves its zero-based index under SAVED and moves on, and after the fourth the finish page
 * replaces the question view. A saved index makes the next open resume one question later. A saved
 * last index starts over at question 1 and clears the key.
 */
package com.lz.localgamewywlx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic quiz: a word's choice questions, resumed after the last one passed. */
@RunWith(RobolectricTestRunner.class)
public class ZhuanTiActivityTest {

    /** Where the quiz keeps the last question passed of 之 under mtype zhuanti. */
    private static final String SAVED = "zhuanti_level_zhuanti之";

    private StubServer mServer;
    private ZhuanTiActivity mActivity;

    @Before
    public void setUp() {
        mServer = TestServer.get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wywlx", Context.MODE_PRIVATE);
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhuanTiActivity.class)
                .putExtra("word", "之").putExtra("mtype", "zhuanti");
        mActivity = Robolectric.buildActivity(ZhuanTiActivity.class, intent).setup().get();
        // The level label fills once the server's questions arrive, so a non-empty label marks the
        // screen ready.
        TestServer.await(() -> text(R.id.tv_level).length() > 0);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /** Taps an option, then lets the screen's 1000 ms step run. */
    private void answer(char option) {
        int[] ids = {R.id.fl_optiona, R.id.fl_optionb, R.id.fl_optionc, R.id.fl_optiond};
        // Moving the clock on 1100 ms puts this tap more than a second after the previous one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // option - 'A' maps A to D onto 0 to 3; any other letter throws
        // ArrayIndexOutOfBoundsException.
        mActivity.findViewById(ids[option - 'A']).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void theWordsQuestionsRunFromTheFirstToTheFinishPage() throws Exception {
        open();
        String word = null;
        // The last queryXcxzByWord request wins, so this checks the word of the newest such call.
        for (Map<String, String> request : mServer.requests()) {
            if ("queryXcxzByWord".equals(request.get("action"))) {
                word = request.get("word");
            }
        }
        assertEquals("之", word);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The stamina is counted per day under tili_tl_xc_zt_ followed by today's yyyyMMdd date.
        assertEquals(1, prefs().getInt("tili_tl_xc_zt_" + today, 0));
        assertEquals("1.", text(R.id.tv_level));
        assertEquals("学而时习之", text(R.id.tv_timu));

        String answers = "ABCC";
        for (int i = 0; i < answers.length(); i++) {
            answer(answers.charAt(i));
            assertEquals(i, prefs().getInt(SAVED, -1));
            // After answer i the saved index is i and the label shows the next number: i = 0 saves
            // 0 and shows 2. After i = 3 the label is empty because the finish page is up.
            assertEquals(i < 3 ? (i + 2) + "." : "", text(R.id.tv_level));
        }
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_finishi_page).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.view_xzt).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        mActivity.findViewById(R.id.tv_back_index).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aWrongAnswerKeepsTheQuestionAndSavesNothing() throws Exception {
        open();
        answer('B');
        assertEquals("1.", text(R.id.tv_level));
        // -1 is getInt's default here, so the wrong pick wrote nothing.
        assertEquals(-1, prefs().getInt(SAVED, -1));
        answer('A');
        assertEquals("2.", text(R.id.tv_level));
    }

    @Test
    public void itResumesAfterTheSavedQuestionAndStartsOverAfterTheLast() throws Exception {
        prefs().edit().putInt(SAVED, 1).commit();
        open();
        assertEquals("3.", text(R.id.tv_level));
        assertEquals("渔人甚异之", text(R.id.tv_timu));

        // 3 is the last index of four questions, so reopening starts over and removes the key
        // rather than resuming past the end.
        prefs().edit().putInt(SAVED, 3).commit();
        open();
        assertEquals("1.", text(R.id.tv_level));
        assertEquals(-1, prefs().getInt(SAVED, -1));
    }
}
