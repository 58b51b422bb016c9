/*
 * Helpers shared by the question-screen tests and imported statically. They start screens under
 * Robolectric, move the main looper and the clock, and read the local wrong-answer book and the
 * test server's request log. The usual order is newUser in setup, then start, then awaitLevel
 * before any tap or input, because the screens show a level only after a pause.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.db.DbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the question screens share. */
final class QuizScreens {

    /**
     * The application context behind the prefs, DbService and TiLiUtil calls below.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in a user new to the shared server, with an empty wrong-answer book; returns the id. */
    static String newUser() throws Exception {
        TestServer.resetWrongAnswerStore();
        // nanoTime makes each id new to the server, whose state outlives a single test.
        String userid = "t7q" + System.nanoTime();
        // commit rather than apply, so the id is stored before any screen reads it.
        app().getSharedPreferences("wywlx", 0).edit().putString("userid", userid).commit();
        return userid;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass points the intent at the screen, and setup runs create, start and resume, so
        // the views are ready when this returns.
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    static void idle(long ms) {
        // Runs every main-looper task due within the next ms of virtual time, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap, a little after the last one, so the screens' anti-shake lets it through. */
    static void click(View view) {
        // 1100 ms clears the one-second window. The assertion fails the test if the view has no
        // click listener.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        assertTrue(view.performClick());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits, past the screens' one-second pause, until the screen shows the level number. */
    static void awaitLevel(Activity activity, int level) throws Exception {
        // Each check idles 100 ms, so a one-second pause passes after about ten checks.
        TestServer.await(() -> {
            idle(100);
            return text(activity.findViewById(R.id.tv_level)).equals(level + ".");
        });
    }

    static void awaitFloat(Activity activity) throws Exception {
        TestServer.await(() -> {
            idle(100);
            return activity.findViewById(R.id.fl_float).getVisibility() == View.VISIBLE;
        });
    }

    static void useStamina(String scene, int times) {
        for (int i = 0; i < times; i++) {
            // Each call takes one unit of the named stamina, so times is the number of units used.
            TiLiUtil.cutTili(app(), scene);
        }
    }

    /** The wrong-answer book of a scene, as "tmtype:tid", newest first. */
    static List<String> book(String scene) {
        // Keeps queryCtbDetail's order and reduces each row to a key, for example "xz:1001".
        return DbService.getInstance(app()).queryCtbDetail(scene).stream()
                .map(bean -> bean.getTmtype() + ":" + bean.getTid()).collect(Collectors.toList());
    }

    /** The requests of the user with this action, in order. */
    static List<Map<String, String>> sent(String userid, String action) {
        // Keeps only requests whose action and userid both match, in the order the server recorded
        // them.
        return TestServer.get().requests().stream().filter(request ->
                action.equals(request.get("action")) && userid.equals(request.get("userid"))).collect(Collectors.toList());
    }

    private QuizScreens() {
    }
}
