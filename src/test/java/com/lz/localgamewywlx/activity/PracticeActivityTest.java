/*
 * Checks the practice screen, which replays the wrong-answer book of one scene. Questions are
 * written straight into the local book through DbService, the screen is started with a "gamescene"
 * extra, and the tests answer its choice and tongjiazi levels with the QuizScreens helpers. After
 * each answer they read the book back. setUp reaches the shared test server and signs in a fresh
 * user before every test, so each book starts empty.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.db.DbService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.lz.localgamewywlx.activity.QuizScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // newUser resets the server's wrong-answer store and stores a new userid, so nothing
        // booked by an earlier test shows up here.
        newUser();
    }

    /**
     * Builds a question with two fixed options and inserts it. The assertion on 1 stops the test
     * at once if the insert does not add exactly one row.
     */
    private static TiMuBean save(String scene, String tmtype, String tid, String timu, String word, String answer) {
        TiMuBean bean = new TiMuBean();
        bean.setGameScene(scene);
        bean.setTmtype(tmtype);
        bean.setTid(tid);
        bean.setTimu(timu);
        bean.setWord(word);
        bean.setOptiona("代词");
        bean.setOptionb("助词");
        bean.setAnswer(answer);
        assertEquals(1, DbService.getInstance(app()).insertCtb(bean));
        return bean;
    }

    /** The book lists newest first, timed in whole seconds, so the next second is awaited. */
    @Test
    public void replaysTheScenesWrongQuestionsAndRemovesEachAnsweredRight() throws Exception {
        save("zhlx", "tjz", "3001", "学而时习之，不亦说乎？", "说", "悦");
        // The book's times are whole seconds, so waiting past one second makes the tjz row
        // strictly older than the two saved after it, and "newest first" puts xz:1001 ahead of it.
        Thread.sleep(1001);
        save("zhlx", "xz", "1001", "学而时习之", null, "A");
        save("xc", "xz", "1002", "水陆草木之花", null, "B");

        PracticeActivity activity = start(PracticeActivity.class, new Intent().putExtra("gamescene", "zhlx"));
        awaitLevel(activity, 1);
        View choice = activity.findViewById(R.id.view_xzt);
        assertEquals("学而时习之", text(choice.findViewById(R.id.tv_timu)));
        // The wrong option leaves the book as it was, with both questions still listed in the same
        // order.
        click(choice.findViewById(R.id.fl_optionb));
        idle(1000);
        assertEquals(Arrays.asList("xz:1001", "tjz:3001"), book("zhlx"));
        click(choice.findViewById(R.id.fl_optiona));
        // The right option removes xz:1001 from the book, which leaves only the tjz question for
        // level 2.
        TestServer.await(() -> book("zhlx").equals(Collections.singletonList("tjz:3001")));

        awaitLevel(activity, 2);
        View tongjiazi = activity.findViewById(R.id.view_tjz);
        assertEquals(View.VISIBLE, tongjiazi.getVisibility());
        assertEquals(View.GONE, choice.getVisibility());
        ((EditText) tongjiazi.findViewById(R.id.et_tongjiazi1)).setText("说");
        ((EditText) tongjiazi.findViewById(R.id.et_tongjiazi2)).setText("悦");
        // The looper is idled on every check, because the screen moves to its finish page only
        // after a delay.
        TestServer.await(() -> {
            idle(100);
            return activity.findViewById(R.id.ll_finishi_page).getVisibility() == View.VISIBLE;
        });
        assertTrue(book("zhlx").isEmpty());
        // Replaying "zhlx" never touches the book of another scene.
        assertEquals(Collections.singletonList("xz:1002"), book("xc"));
    }

    @Test
    public void aSceneWithNothingToReplayClosesTheScreen() throws Exception {
        save("xc", "xz", "1002", "水陆草木之花", null, "B");
        PracticeActivity empty = start(PracticeActivity.class, new Intent().putExtra("gamescene", "tjz"));
        TestServer.await(empty::isFinishing);
        // Without a "gamescene" extra the screen finishes during setup, so isFinishing is already
        // true when start returns.
        assertTrue(start(PracticeActivity.class, new Intent()).isFinishing());
    }
}
