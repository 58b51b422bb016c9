/*
 * Tests the word screen, which loads a word's meanings from the test server into a RecyclerView
 * and can open ZsCardActivity to practise that word. open builds the screen for a word and mtype
 * and waits for the expected number of rows. click, text and assertPracticeOpens then act on
 * whichever screen open made last. The tests cover the examples toggle, starting practice, running
 * out of stamina (restored by an ad or a purchase), content words, and words without practice or
 * without data.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.TiLiUtil;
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
import java.util.Map;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {

    /**
     * The shared server, whose request log lastRequest searches.
     */
    private StubServer mServer;
    /**
     * The screen built last; every later open replaces it.
     */
    private WordDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.get();
        // Clears the wrong-answer store the shared server keeps between tests.
        TestServer.resetWrongAnswerStore();
    }

    /** The word's screen as a row of the topics tab opens it, once its meanings are in. */
    private RecyclerView open(String word, String mtype, int meanings) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class)
                .putExtra("word", word).putExtra("mtype", mtype);
        mActivity = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        RecyclerView list = mActivity.findViewById(R.id.recyclerview);
        // Waits for the expected count of meanings. The idle afterwards lets the rows bind and lay
        // out, which row needs.
        TestServer.await(() -> list.getAdapter().getItemCount() == meanings);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        mActivity.findViewById(id).performClick();
        // Idling 50 ms lets the updates the click posts run before the test checks the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // The view holder is null for a row not laid out, so this throws unless open has already
        // idled.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private Intent assertPracticeOpens(String mtype) {
        // Takes the next recorded start; if none exists the intent is null and the next line
        // throws.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ZsCardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mActivity.getIntent().getStringExtra("word"), intent.getStringExtra("word"));
        assertEquals(mtype, intent.getStringExtra("mtype"));
        return intent;
    }

    private Map<String, String> lastRequest(String action) {
        Map<String, String> found = null;
        // Walks the whole log and keeps the last match, so the result is the newest request with
        // that action, or null if none.
        for (Map<String, String> request : mServer.requests()) {
            if (action.equals(request.get("action"))) {
                found = request;
            }
        }
        return found;
    }

    @Test
    public void theMeaningsShowWithTheirExamplesWhichTheToggleHidesAndShows() throws Exception {
        RecyclerView list = open("之", "xc", 3);
        assertEquals("之", lastRequest("queryXuciInfo").get("word"));
        assertEquals("文言虚词", text(R.id.tv_title));
        assertEquals("之", text(R.id.tv_word));
        View first = row(list, 0);
        // The first meaning shows two examples, while the second shows only one.
        assertEquals("1. 代词，代人、事、物", ((TextView) first.findViewById(R.id.tv_des)).getText().toString());
        assertEquals("例句 学而时习之。（《论语》）", ((TextView) first.findViewById(R.id.tv_liju1)).getText().toString());
        assertEquals(View.VISIBLE, visibility(first, R.id.tv_liju2));
        assertEquals(View.GONE, visibility(first, R.id.tv_liju3));
        assertEquals(View.GONE, visibility(first, R.id.view_fenge));
        assertEquals(View.GONE, visibility(row(list, 1), R.id.tv_liju2));

        // The toggle hides the examples on every row, the third included, and shows each divider;
        // a second tap undoes both.
        click(R.id.ll_show_liju);
        assertEquals(View.GONE, visibility(row(list, 0), R.id.tv_liju1));
        assertEquals(View.VISIBLE, visibility(row(list, 0), R.id.view_fenge));
        assertEquals(View.GONE, visibility(row(list, 2), R.id.tv_liju1));
        click(R.id.ll_show_liju);
        assertEquals(View.VISIBLE, visibility(row(list, 0), R.id.tv_liju1));
        assertEquals(View.GONE, visibility(row(list, 0), R.id.view_fenge));
    }

    @Test
    public void startPracticeOpensTheWordsCards() throws Exception {
        open("之", "xc", 3);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_start_practice).getVisibility());
        click(R.id.ll_start_practice);
        Intent cards = assertPracticeOpens("zhuanti");
        Activity zsCard = Robolectric.buildActivity(ZsCardActivity.class, cards).setup().get();
        TestServer.await(() -> ((TextView) zsCard.findViewById(R.id.tv_txh)).getText().length() > 0);
        assertEquals("之", lastRequest("queryXcxzCardPageByWord").get("word"));
    }

    @Test
    public void withTheStaminaUsedUpPracticeOpensAfterAnAdOrAPaidPurchase() throws Exception {
        open("之", "xc", 3);
        // Takes away the full default stamina for tl_xc_zt, so none is left.
        for (int i = 0; i < TiLiUtil.getDefaultTiliCnt("tl_xc_zt"); i++) {
            TiLiUtil.cutTili(mActivity, "tl_xc_zt");
        }
        View frameFloat = mActivity.findViewById(R.id.fl_float);
        // With no stamina, the tap shows the float and starts nothing.
        click(R.id.ll_start_practice);
        assertEquals(View.VISIBLE, frameFloat.getVisibility());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // The next ad play succeeds, so the first float button restores stamina and opens
        // practice.
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(R.id.tv_float_btn1);
        assertEquals(View.GONE, frameFloat.getVisibility());
        assertTrue(TiLiUtil.hasTili(mActivity, "tl_xc_zt"));
        assertPracticeOpens("zhuanti");

        for (int i = 0; i < TiLiUtil.getDefaultTiliCnt("tl_xc_zt"); i++) {
            TiLiUtil.cutTili(mActivity, "tl_xc_zt");
        }
        click(R.id.ll_start_practice);
        click(R.id.tv_float_btn2);
        // The second float button opens the purchase screen for a result, with request code 1.
        ShadowActivity.IntentForResult purchase = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(BuyVipActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(1, purchase.requestCode);
        // Emptying the started list means the next checks see only what a purchase result starts.
        shadowOf(mActivity).clearNextStartedActivities();
        shadowOf(mActivity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // Only a paid result opens practice.
        shadowOf(mActivity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertPracticeOpens("zhuanti");
    }

    @Test
    public void aContentWordAsksItsOwnInfoAndPracticeAndAWordWithoutQuestionsHasNoPractice() throws Exception {
        // A content word ("sc") asks for its info with a different action and opens practice with
        // mtype "zhuanti_sc".
        open("异", "sc", 2);
        assertEquals("异", lastRequest("queryShiciInfo").get("word"));
        assertEquals("文言实词", text(R.id.tv_title));
        click(R.id.ll_start_practice);
        assertPracticeOpens("zhuanti_sc");

        // This word has examples but no practice questions, so the toggle shows and the practice
        // button stays hidden.
        open("乎", "xc", 2);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_show_liju).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_start_practice).getVisibility());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class)
                .putExtra("word", "乙").putExtra("mtype", "xc");
        mActivity = Robolectric.buildActivity(WordDetailActivity.class, unknown).setup().get();
        // For a word the server doesn't know, the screen shows a toast ending in the word and
        // hides the toggle.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("乙"));
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_show_liju).getVisibility());
    }
}
