/*
 * Keeps one process-wide stack of activities, created lazily with double-checked locking on a
 * volatile field. addActivity ignores null and duplicates, removeActivity and finishActivity drop
 * an entry, and getActivity searches from the top down.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the open activities, latest on top. Activities add themselves when created and
 * remove themselves when destroyed.
 */
public class AppManager {

    private static volatile AppManager sInstance;

    private final Stack<Activity> mActivityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (sInstance == null) {
            synchronized (AppManager.class) {
                if (sInstance == null) {
                    sInstance = new AppManager();
                }
            }
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so adding the same activity twice leaves a single entry.
        if (activity != null && !mActivityStack.contains(activity)) {
            mActivityStack.add(activity);
        }
    }

    /** Takes the activity off the stack without finishing it. */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
        }
    }

    /** Takes the activity off the stack and finishes it if it is still running. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            // Skipping finish for an activity that is already finishing keeps it from being
            // finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * @return the most recently added open activity of exactly this class, or null
     */
    public Activity getActivity(Class<?> cls) {
        // Walking from size-1 down returns the newest instance when several of one class are open.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            // The match is on the exact class, not instanceof, so a subclass of cls is never
            // returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
