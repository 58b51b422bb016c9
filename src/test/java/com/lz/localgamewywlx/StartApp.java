/*
 * Runs once, by hand, with native graphics so that drawing the decor view yields real pixels. The
 * steps run in order: start the stub server, set up IndexActivity, wait until the first request
 * has reached the server, then run one more looper pass so its answer is bound. After that it
 * draws the window to a PNG, sleeps, and takes the activity through its lifecycle to the end.
 */
package com.lz.localgamewywlx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lz.localgamewywlx.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app: the launcher, IndexActivity, under Robolectric (its host here), against the
 * server's stand-in on a free loopback port. It writes what the screen shows to
 * target/start.png and keeps running for -Dstart.seconds (default 0). Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.get();
        System.out.println("server's stand-in at " + server.baseUrl());
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        TestServer.await(() -> server.requests().size() > 0);
        // The first wait only proves a request was sent; this extra pass lets the posted answer
        // update the views before the capture.
        TestServer.await(() -> true);
        View root = controller.get().getWindow().getDecorView();
        // The size comes from the layout done by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("the start screen: " + png.getAbsolutePath());
        // The property is read in seconds and converted to milliseconds; when it is absent, the
        // sleep is zero.
        Thread.sleep(Long.getLong("start.seconds", 0) * 1000);
        controller.pause().stop().destroy();
    }
}
