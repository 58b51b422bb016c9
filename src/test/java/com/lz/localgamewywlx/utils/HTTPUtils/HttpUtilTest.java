/*
 * Checks HttpUtil.postFormRequest against the stub server. Both the success and the failure
 * callback must run on the main thread. The request carries the stored userid, and the
 * HttpUtil.SERVER_PROPERTY setting decides which server a URL reaches. post fires the request and
 * waits until either callback has recorded its result, so each test starts with both fields null.
 * tearDown calls TestServer.get() again after the tests that clear or repoint that property.
 */
package com.lz.localgamewywlx.utils.HTTPUtils;

import android.content.Context;
import android.os.Looper;

import com.lz.localgamewywlx.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private Context mContext;

    private StubServer mServer;

    /** What reached each callback, and on which thread. */
    private String mResult;

    private IOException mFailure;

    private Thread mThread;

    /**
     * Both methods record the running thread, so the tests can compare it with the main looper's
     * thread.
     */
    private final HttpUtil.DataCallBack mCallBack = new HttpUtil.DataCallBack() {
        @Override
        public void requestSuccess(String result) {
            mThread = Thread.currentThread();
            mResult = result;
        }

        @Override
        public void requestFailure(Request request, IOException e) {
            mThread = Thread.currentThread();
            mFailure = e;
        }
    };

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mServer = TestServer.get();
    }

    @After
    public void tearDown() {
        TestServer.get();
    }

    private void post(String url) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("action", "queryArticleToday");
        HttpUtil.getInstance().postFormRequest(mContext, url, params, "", mCallBack);
        TestServer.await(() -> mResult != null || mFailure != null);
    }

    @Test
    public void answersReachTheMainThreadFromTheSetServerWithTheUser() throws Exception {
        mContext.getSharedPreferences("wywlx", Context.MODE_PRIVATE).edit().putString("userid", "1001").commit();

        // app.example is not the stub server's address, yet the request reaches mServer, so the
        // server comes from the setting. The doubled slash in the path is kept as written.
        post("https://app.example//miniapp/wyw/wyw.ashx");

        assertNull(mFailure);
        assertSame(Looper.getMainLooper().getThread(), mThread);
        assertEquals(0, new JSONObject(mResult).getInt("status"));
        List<Map<String, String>> requests = mServer.requests();
        // The newest entry in the server's request log is taken as this test's request.
        Map<String, String> sent = requests.get(requests.size() - 1);
        assertEquals("queryArticleToday", sent.get("action"));
        assertEquals("1001", sent.get("userid"));
    }

    @Test
    public void withoutTheSettingTheUrlGoesOutAsWritten() throws Exception {
        System.clearProperty(HttpUtil.SERVER_PROPERTY);

        post(mServer.baseUrl() + "//miniapp/wyw/wyw.ashx");

        assertEquals(0, new JSONObject(mResult).getInt("status"));
        Map<String, String> sent = mServer.requests().get(mServer.requests().size() - 1);
        // No userid was stored in this fresh app, and "0" is sent in its place.
        assertEquals("0", sent.get("userid"));
    }

    @Test
    public void aFailedRequestReachesRequestFailureOnTheMainThread() throws Exception {
        // Starting on port 0 and stopping at once leaves an address with nothing listening, so the
        // connection fails.
        StubServer closed = StubServer.start(0);
        closed.stop();
        System.setProperty(HttpUtil.SERVER_PROPERTY, closed.baseUrl());

        post("https://app.example//miniapp/wyw/wyw.ashx");

        assertNull(mResult);
        assertNotNull(mFailure);
        assertSame(Looper.getMainLooper().getThread(), mThread);
    }
}
