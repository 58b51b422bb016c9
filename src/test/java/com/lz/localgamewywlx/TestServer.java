/*
 * Holds one StubServer per JVM, on port 0 so that the system picks a free port. Every get() writes
 * the server's address to HttpUtil's property again. Tests also use this class to pump the main
 * looper until a condition holds, and to drop the DbService singleton between tests.
 */
package com.lz.localgamewywlx;

import android.os.Looper;

import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.db.DbService;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's stand-in, started once on a free loopback port, with the app pointed at it; a
 * wait for the answers that reach the main thread; and a fresh wrong-answer store.
 */
public final class TestServer {

    private static StubServer sServer;

    /**
     * synchronized so two first calls cannot start two servers.
     */
    public static synchronized StubServer get() {
        if (sServer == null) {
            sServer = StubServer.start(0);
        }
        // Set on every call, not only the first, so a test that pointed the property elsewhere
        // gets the stub's address back by calling get().
        System.setProperty(HttpUtil.SERVER_PROPERTY, sServer.baseUrl());
        return sServer;
    }

    /** Forgets the wrong-answer store, which keeps the first Context it got (each test has a new app). */
    public static void resetWrongAnswerStore() throws Exception {
        // Reflection clears the private static "instance" field, so the next getInstance() builds
        // a store for the current application.
        Field instance = DbService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock time is used because the shadow clock only moves when a test moves it.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the final pass
            // still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The short sleep gives background HTTP threads time to post their answers before the
            // next idle.
            Thread.sleep(10);
        }
    }

    private TestServer() {
    }
}
