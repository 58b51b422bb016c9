/*
 * Loads an image from a URL on the shared thread pool with a plain HttpURLConnection, crops it to
 * a circle and posts the result to the ImageView's UI thread. A null view or an empty URL returns
 * at once. Any download or decode failure is printed and leaves the view unchanged.
 */
package com.lz.localgamewywlx.utils.GlideUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lz.localgamewywlx.utils.ThreadPoolUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network images.
 */
public class GlideUtil {

    /**
     * Downloads the image off the UI thread and shows it cut to a circle (the centre square of
     * the image). A failed download leaves the view as it was.
     */
    public static void loadCircleBitmap(Context context, final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each timeout is 15 seconds: one bounds the connect, the other each wait for
                    // data while reading.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap circle = toCircle(bitmap);
                // post queues the update on the view's UI thread, since views may only be changed
                // there.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(circle);
                    }
                });
            }
        });
    }

    private static Bitmap toCircle(Bitmap src) {
        // The output is a square of the shorter side; e.g. 300x200 gives 200x200 and a circle of
        // radius 100.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the image's pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets are minus half the excess, so for 300x200 the image is drawn at x -50, y 0,
        // which centres it.
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }
}
