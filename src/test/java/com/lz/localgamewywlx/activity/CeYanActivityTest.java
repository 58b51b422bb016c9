/*
 * Tests the quiz screen against the stub's two-question quiz: a multiple-choice question, then a
 * fill-in. The test controls the looper clock, so next() stands for the pause after an answer.
 * Stamina "tl_cy" is spent through TiLiUtil directly to set up each case. The tests check that a
 * finished quiz uses the last unit and that, with no stamina left, a successful ad still lets the
 * quiz open. quizRequests counts requests across every test that shares the stub, so tests compare
 * counts before and after an action.
 */
package com.lz.localgamewywlx.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static com.lz.localgamewywlx.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CeYanActivityTest {

    /** The pause after an answer, before the next question or the end page. */
    private static void next() {
        // Moving the main looper's clock 1000 ms runs the delayed step that follows an answer;
        // without it the screen would stay on the answered question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Picks the characters from the pool of the fill-in question, in order. */
    private static void fill(CeYanActivity quiz, String chars) {
        ViewGroup pool = quiz.findViewById(R.id.fl_bottom_grid_container);
        for (char c : chars.toCharArray()) {
            View picked = null;
            // Scans the whole pool for each character, so the last matching tile wins; a character
            // missing from the pool leaves picked null.
            for (int i = 0; i < pool.getChildCount(); i++) {
                View grid = pool.getChildAt(i);
                if (text(grid, R.id.tv_grid).equals(c + "")) {
                    picked = grid.findViewById(R.id.rl_grid);
                }
            }
            click(picked);
        }
    }

    private static CeYanActivity loaded(CeYanActivity quiz) throws Exception {
        // Question number 1 appears only once the quiz has been loaded and bound.
        TestServer.await(() -> text(quiz, R.id.tv_current_level).equals("1"));
        return quiz;
    }

    private static int quizRequests() {
        int count = 0;
        for (Map<String, String> request : TestServer.get().requests()) {
            count += "queryArticleCeyan".equals(request.get("action")) ? 1 : 0;
        }
        return count;
    }

    private static void stamina(int used) {
        for (int i = 0; i < used; i++) {
            // Each call spends one unit, so stamina(n) uses n of the default count.
            TiLiUtil.cutTili(RuntimeEnvironment.getApplication(), "tl_cy");
        }
    }

    private static boolean hasStamina() {
        return TiLiUtil.hasTili(RuntimeEnvironment.getApplication(), "tl_cy");
    }

    private static RecyclerView endRows(CeYanActivity quiz) {
        // One looper pass first, so the end page's rows are laid out before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return quiz.findViewById(R.id.recyclerview);
    }

    @Test
    public void theQuizOfTheDayTakesAChoiceAndAFillInAndEndsOnTheCountsSpendingStamina() throws Exception {
        // Uses all but one unit: with a default of N, N-1 are used and 1 is left. It is still
        // there after the last answer (675) and gone once the end page shows (686).
        stamina(TiLiUtil.getDefaultTiliCnt("tl_cy") - 1);
        IndexActivity index = home();
        int asked = quizRequests();
        click(index, R.id.tv_go_ceyan);
        CeYanActivity quiz = loaded(open(index, CeYanActivity.class));
        // Opening the quiz sends exactly one new quiz request.
        assertEquals(asked + 1, quizRequests());
        assertEquals("爱莲说测试", text(quiz, R.id.tv_title));
        assertEquals("字词解释", text(quiz, R.id.tv_level_des));
        assertEquals("可爱者甚蕃", text(quiz, R.id.tv_timu));
        // Option C is marked as picked, and the quiz moves on after the pause.
        click(quiz, R.id.fl_optionc);
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_optionc));
        next();
        assertEquals("2", text(quiz, R.id.tv_current_level));
        assertEquals("文章填空", text(quiz, R.id.tv_level_des));
        // Picking these four characters completes the blank, which shows the correct icon.
        fill(quiz, "濯涟而妖");
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_right_icon));
        assertTrue(hasStamina());
        next();

        assertEquals(View.VISIBLE, visibility(quiz, R.id.ll_end_page));
        assertEquals(View.GONE, visibility(quiz, R.id.ll_content_page));
        assertEquals("2", text(quiz, R.id.tv_end_page_total_cnt));
        assertEquals("2", text(quiz, R.id.tv_end_page_right_cnt));
        RecyclerView rows = endRows(quiz);
        assertEquals(2, rows.getChildCount());
        assertEquals("字词解释", text(rows.getChildAt(0), R.id.tv_des));
        // The end list has one row per question: the choice by its description, the fill-in with
        // its blank.
        assertEquals("予独爱莲之出淤泥而不染，______。", text(rows.getChildAt(1), R.id.tv_content));
        assertFalse(hasStamina());
    }

    @Test
    public void fromTheArticleWrongAnswersCountAsWrongAreReviewedAndTheQuizRetries() throws Exception {
        BeiMoActivity article = article("1");
        click(article, R.id.fl_start_ceyan);
        CeYanActivity quiz = loaded(open(article, CeYanActivity.class));
        click(quiz, R.id.fl_optiona);
        // The second tap on the same question is ignored, so only the first choice shows a mark.
        click(quiz, R.id.fl_optionb);
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_optiona));
        assertEquals("one answer a question", View.GONE, visibility(quiz, R.id.iv_optionb));
        next();
        // A wrong fill-in shows the error icon, and the end page counts 0 correct.
        fill(quiz, "不悦乎");
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_error_icon));
        next();
        assertEquals("0", text(quiz, R.id.tv_end_page_right_cnt));

        // Tapping a row opens review at that question: both option marks show and the bottom
        // buttons step through the questions.
        click(endRows(quiz).getChildAt(0));
        assertEquals(View.VISIBLE, visibility(quiz, R.id.ll_bottom_btns));
        assertEquals("1", text(quiz, R.id.tv_current_level));
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_optiona));
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_optionb));
        click(quiz, R.id.tv_next_tm);
        assertEquals("2", text(quiz, R.id.tv_current_level));
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_error_icon));
        // In review, the hint line shows the expected text for the fill-in.
        assertEquals("不亦说乎", text(quiz, R.id.tv_tishi_text));
        // Back from review returns to the end page instead of closing the screen.
        click(quiz, R.id.iv_back);
        assertEquals(View.VISIBLE, visibility(quiz, R.id.ll_end_page));
        assertFalse(quiz.isFinishing());

        // Port 1 on loopback refuses the connection, so the retry fails with the network toast
        // while the end list stays consistent with its adapter.
        System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        click(quiz, R.id.tv_end_page_again);
        TestServer.await(() -> "请检查当前网络".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rows = endRows(quiz);
        assertEquals("rows as the list now holds", rows.getAdapter().getItemCount(), rows.getChildCount());
        // get() writes the stub's address back into the property before the next retry.
        TestServer.get();

        int asked = quizRequests();
        click(quiz, R.id.tv_end_page_again);
        loaded(quiz);
        assertEquals(asked + 1, quizRequests());
        // A successful retry loads a new quiz request and clears the marks from the earlier
        // attempt.
        assertEquals(View.GONE, visibility(quiz, R.id.iv_optiona));
        click(quiz, R.id.fl_optionb);
        assertEquals(View.VISIBLE, visibility(quiz, R.id.iv_optionb));
    }

    @Test
    public void withoutStaminaTheArticlesQuizOpensAfterAnAd() throws Exception {
        // Uses the full default count, leaving no stamina.
        stamina(TiLiUtil.getDefaultTiliCnt("tl_cy"));
        BeiMoActivity article = article("5");
        click(article, R.id.fl_start_ceyan);
        // With no stamina, starting the quiz shows the overlay and starts nothing.
        assertEquals("体力不足", text(article, R.id.tv_float_title));
        assertNull(shadowOf(article).getNextStartedActivity());
        AdPlayUtil.setNextPlaySucceedsForTest(true);
        click(article, R.id.tv_float_btn1);
        // peek leaves the intent in place, so open() can still take it.
        TestServer.await(() -> shadowOf(article).peekNextStartedActivity() != null);
        loaded(open(article, CeYanActivity.class));
        // After the ad, stamina is available again.
        assertTrue(hasStamina());
    }
}
