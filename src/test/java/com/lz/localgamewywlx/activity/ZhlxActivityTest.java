/*
 * Plays the mixed quiz screen through one question of each kind against the test server: a choice
 * question answered wrong then right, a tongjiazi pair typed into two fields, and a fill-in
 * sentence. The three kinds are views in one layout whose visibility switches per level. Typing
 * the right text alone moves the level on, with no tap. After level 3 is passed, the drained
 * stamina stops the run with the no-stamina float, and the server holds level 3.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.view.View;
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
public class ZhlxActivityTest {

    /** Choice, tongjiazi and fill-in levels take turns; level 1 took one of the ten stamina, 7 more are used. */
    @Test
    public void runsTheMixedQuestionsBooksWrongAnswersAndStopsWhenStaminaRunsOut() throws Exception {
        StubServer server = TestServer.get();
        String userid = newUser();
        ZhlxActivity activity = start(ZhlxActivity.class, new Intent());
        awaitLevel(activity, 1);
        assertEquals(1, sent(userid, "queryZhlxNext").size());
        // Seven more plus the one taken by level 1 leaves stamina for levels 2 and 3 only.
        useStamina("tl_zhlx", 7);
        View choice = activity.findViewById(R.id.view_xzt);
        View tongjiazi = activity.findViewById(R.id.view_tjz);
        View fillIn = activity.findViewById(R.id.view_mjtk);
        assertEquals(View.VISIBLE, choice.getVisibility());

        click(choice.findViewById(R.id.fl_optionb));
        TestServer.await(() -> book("zhlx").equals(Collections.singletonList("xz:1001")));
        idle(1000);
        click(choice.findViewById(R.id.fl_optiona));
        awaitLevel(activity, 2);
        assertEquals(View.GONE, choice.getVisibility());
        assertEquals(View.VISIBLE, tongjiazi.getVisibility());

        ((EditText) tongjiazi.findViewById(R.id.et_tongjiazi1)).setText("说");
        ((EditText) tongjiazi.findViewById(R.id.et_tongjiazi2)).setText("悦");
        awaitLevel(activity, 3);
        assertEquals(View.VISIBLE, fillIn.getVisibility());
        assertEquals(View.GONE, tongjiazi.getVisibility());

        ((EditText) fillIn.findViewById(R.id.et_juzi)).setText("有仙则名");
        awaitFloat(activity);
        assertEquals("体力不足", text(activity.findViewById(R.id.tv_float_title)));
        assertEquals(3, server.savedLevel(userid, "zhlx"));
    }
}
