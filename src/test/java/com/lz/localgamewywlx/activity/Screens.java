/*
 * Helpers for the recite-flow and print tests. They tap views, read text and visibility, follow
 * the intent a screen started, and load the home and article screens until the test server's data
 * shows. signInAsVip ties prefs, server and home tab together, so that later screens find the VIP
 * flag already in prefs.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Taps, texts and screens of the recite flow, for its tests. */
final class Screens {

    /** A tap, a little after the last one, so the screens' anti-shake lets it through. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // Unlike QuizScreens.click, the result of performClick is ignored, so a tap on a view
        // without a listener passes silently.
        view.performClick();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so any id in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The screen the activity started last, of the given class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        // Takes the oldest recorded start and removes it, so a second call sees the next one. If
        // nothing was started the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Builds the screen from that exact intent, so its extras reach it.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The home tab, its article of the day loaded. */
    static IndexActivity home() throws Exception {
        // Getting the server first means it is running before the home screen asks for data.
        TestServer.get();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The title of the day's article is empty until the server's answer has been shown.
        TestServer.await(() -> text(index, R.id.tv_today_title).length() > 0);
        return index;
    }

    /** An article as a list row opens it, loaded. */
    static BeiMoActivity article(String aid) throws Exception {
        TestServer.get();
        BeiMoActivity article = Robolectric.buildActivity(BeiMoActivity.class, new Intent().putExtra("aid", aid)).setup().get();
        // The article's text view becomes visible only once the article has loaded.
        TestServer.await(() -> visibility(article, R.id.scrollview_yuanwen) == View.VISIBLE);
        return article;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wywlx", Context.MODE_PRIVATE);
    }

    /** Signs in a VIP, as the home tab learns it from the server. */
    static void signInAsVip(String userid) throws Exception {
        // The userid and WeChat-login flag are committed before the home tab reads them.
        prefs().edit().putString("userid", userid).putBoolean("is_wx_login", true).commit();
        TestServer.get().setVip(userid, true);
        home();
        // Waits until the home tab has learned the VIP status from the server and saved is_vip.
        TestServer.await(() -> prefs().getBoolean("is_vip", false));
    }

    private Screens() {
    }
}
