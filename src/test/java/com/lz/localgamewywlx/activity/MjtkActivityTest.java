/*
 * Robolectric test for the fill-in quiz screen. As a new user it answers the server's first
 * question wrong, then right, checking the wrong-answer book, the saved level and the cleared
 * input. It spends stamina with useStamina so that level 2 uses the last point, after which the
 * stamina float appears.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.widget.EditText;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubserver.StubServer;

import static com.lz.localgamewywlx.activity.QuizScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MjtkActivityTest {

    /** Level 1 took one of the ten stamina; eight more are used, so level 2 takes the last. */
    @Test
    public void runsTheServersQuestionsBooksWrongAnswersAndStopsWhenStaminaRunsOut() throws Exception {
        StubServer server = TestServer.get();
        String userid = newUser();
        MjtkActivity activity = start(MjtkActivity.class, new Intent());
        awaitLevel(activity, 1);
        assertEquals(1, sent(userid, "queryMjtkNext").size());
        // Level 1 has already taken one point; eight more leave exactly one for level 2.
        useStamina("tl_mjtk", 8);
        EditText answer = activity.findViewById(R.id.et_juzi);

        answer.setText("有仙则明");
        // A wrong answer books the question "mjtk:4001" in the wrong-answer book.
        TestServer.await(() -> book("mjtk").equals(Collections.singletonList("mjtk:4001")));
        answer.setText("有仙则名");
        awaitLevel(activity, 2);
        assertEquals(1, server.savedLevel(userid, "mjtk"));
        // Passing a level clears the answer field for the next one.
        assertEquals("", answer.getText().toString());

        answer.setText("可爱者甚蕃");
        awaitFloat(activity);
        assertEquals("体力不足", text(activity.findViewById(R.id.tv_float_title)));
        // Level 2 is still saved even though no stamina is left for level 3.
        assertEquals(2, server.savedLevel(userid, "mjtk"));
    }
}
