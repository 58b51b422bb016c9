/*
 * Plays the tongjiazi screen against the test server. After the first question arrives, each
 * answer is given by typing both fields, and the book and the server's saved level are checked
 * after every answer until stamina runs out.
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
public class TjzActivityTest {

    /** Level 1 took one of the ten stamina; eight more are used, so level 2 takes the last. */
    @Test
    public void runsTheServersQuestionsBooksWrongPairsAndStopsWhenStaminaRunsOut() throws Exception {
        StubServer server = TestServer.get();
        String userid = newUser();
        TjzActivity activity = start(TjzActivity.class, new Intent());
        awaitLevel(activity, 1);
        // Showing level 1 took exactly one next-question request for this user.
        assertEquals(1, sent(userid, "queryTjzNext").size());
        assertEquals("学而时习之，不亦说乎？", text(activity.findViewById(R.id.tv_timu)));
        // Eight units plus the one level 1 took leave one of the ten.
        useStamina("tl_tjz", 8);
        EditText word = activity.findViewById(R.id.et_tongjiazi1);
        EditText meant = activity.findViewById(R.id.et_tongjiazi2);

        word.setText("说");
        // A wrong meaning books the question, and the screen stays on level 1.
        meant.setText("说");
        TestServer.await(() -> book("tjz").equals(Collections.singletonList("tjz:3001")));
        // The right meaning moves on to level 2 and clears the fields.
        meant.setText("悦");
        awaitLevel(activity, 2);
        // Passing level 1 saved level 1 on the server.
        assertEquals(1, server.savedLevel(userid, "tjz"));
        assertEquals("", meant.getText().toString());

        word.setText("受");
        meant.setText("授");
        // Answering level 2 saves it, but the next level finds no stamina and the float appears
        // with this title.
        awaitFloat(activity);
        assertEquals("体力不足", text(activity.findViewById(R.id.tv_float_title)));
        assertEquals(2, server.savedLevel(userid, "tjz"));
    }
}
