/*
 * Test helpers for the mine tab, all built on TestServer. open() and signIn() call
 * TestServer.get() first, so HttpUtil points at the stub server before the app sends anything.
 * Answers arrive on the main looper, so every request is followed by TestServer.await, which pumps
 * it. signIn() stores the returned user id in the app's preferences, where the screens opened
 * afterwards read it.
 */
package com.lz.localgamewywlx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.db.DbService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the mine tab's tests: the launcher on its mine tab, a signed-in user, taps, screens, requests. */
public final class MineTab {

    public static IndexActivity open() throws Exception {
        TestServer.get();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_mine).performClick();
        // A condition that is already true runs exactly one main-looper pass, which delivers work
        // posted by the tab tap.
        TestServer.await(() -> true);
        return activity;
    }

    /** A new account on the server's stand-in (a WeChat sign-in), stored as the app's signed-in user. */
    public static String signIn() throws Exception {
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("action", "wxLogin");
        // nanoTime makes each code unique within the run, so each call signs in as a different
        // account.
        params.put("code", "t9-" + System.nanoTime());
        // A one-element array, because the anonymous callback can only write through an
        // effectively final local.
        final String[] userid = new String[1];
        HttpUtil.getInstance().postFormRequest(context, "https://service.example//webservice/account/account.ashx", params, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String result) throws Exception {
                        // A body without "userid" throws here and leaves the slot null, so the
                        // wait below fails after 10 s.
                        userid[0] = new JSONObject(result).getString("userid");
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                    }
                });
        // The request completes off the test thread; the wait pumps the main looper until the
        // callback has filled the slot.
        TestServer.await(() -> userid[0] != null);
        // commit() writes synchronously, so the user id and WeChat flag are in place before the
        // caller opens any screen.
        context.getSharedPreferences("wywlx", Context.MODE_PRIVATE).edit()
                .putString("userid", userid[0]).putBoolean("is_wx_login", true).commit();
        return userid[0];
    }

    /** A new wrong-answer store for this test's app, with these questions saved for the current user. */
    public static void wrongAnswers(String... tids) throws Exception {
        // Drops the cached DbService first, so the inserts below go to this test's application and
        // not to an earlier one.
        TestServer.resetWrongAnswerStore();
        for (String tid : tids) {
            TiMuBean bean = new TiMuBean();
            bean.setGameScene("xc");
            bean.setTmtype("xz");
            bean.setTid(tid);
            bean.setAnswer("A");
            DbService.getInstance(RuntimeEnvironment.getApplication()).insertCtb(bean);
        }
    }

    /** The last request the stand-in got with these fields (name, value, name, value, ...), or null. */
    public static Map<String, String> sent(String... fields) {
        // Walks the requests newest first. For example, sent("action", "wxLogin") returns the
        // latest sign-in; with no fields, every request matches, so the newest one is returned, or
        // null when none was sent.
        List<Map<String, String>> requests = TestServer.get().requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            boolean match = true;
            for (int f = 0; f < fields.length; f += 2) {
                // The call is written as expected.equals(actual), so a request that lacks the
                // field does not match instead of throwing. An odd number of arguments throws once
                // the pair index runs past the end.
                match &= fields[f + 1].equals(requests.get(i).get(fields[f]));
            }
            if (match) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** A tap, a little after the last one, so the screen's anti-shake lets it through. */
    public static void click(Activity activity, int id) {
        // Moving the shadow clock 1100 ms before each tap keeps consecutive taps apart in time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The screen the activity started last, which must be of this class. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each screen start can be
        // checked only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MineTab() {
    }
}
