/*
 * Stores the Application in a static field during onCreate, so getContext returns it afterwards.
 */
package com.lz.localgamewywlx;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the utilities that are called without one.
 */
public class App extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {

        super.onCreate();

        sContext = this;
    }

    public static Context getContext() {

        // Null if called before onCreate has run.
        return sContext;
    }
}
