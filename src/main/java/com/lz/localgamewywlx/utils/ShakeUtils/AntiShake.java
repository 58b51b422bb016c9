/*
 * Filters out repeated clicks by remembering, for each clicked object, when its last click was
 * accepted. Each AntiShake instance has its own record, so objects only debounce against clicks
 * checked through the same instance.
 */
package com.lz.localgamewywlx.utils.ShakeUtils;

import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops repeated clicks: a second click on the same view within 1000 ms of its last accepted
 * click is reported as a shake. Clicks on different views do not affect each other.
 */
public class AntiShake {

    private static final long INTERVAL_MS = 1000;

    /** Time of the last accepted click, per clicked object. */
    private final Map<Object, Long> mLastClickTimes = new WeakHashMap<>();

    /**
     * @return true if the click on o should be ignored; false if it is accepted (and its time is
     * recorded)
     */
    public boolean check(Object o) {
        // All null clicks share the class as their key, so they debounce one another.
        Object key = o == null ? AntiShake.class : o;
        // elapsedRealtime never goes backwards, so changes to the wall clock cannot block or
        // release clicks.
        long now = SystemClock.elapsedRealtime();
        Long last = mLastClickTimes.get(key);
        // A rejected click is not recorded, so the window does not grow: after an accepted click
        // at 5000 ms, one at 5800 is dropped and one at 6000 is accepted.
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        mLastClickTimes.put(key, now);
        return false;
    }
}
