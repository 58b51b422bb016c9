/*
 * Follows QR login from the index screen. The QR screen shows a code, decoded here with ZXing,
 * whose link carries a token. The screen then polls the test server with that token until the
 * token is marked scanned. After that it finishes, and the index screen shows the nickname.
 */
package com.lz.localgamewywlx.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.sent;
import static com.lz.localgamewywlx.MineTab.started;
import static com.lz.localgamewywlx.MineTab.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxQrLoginActivityTest {

    @Test
    public void theCodeShowsAndSignsInOnceScanned() throws Exception {
        IndexActivity index = open();
        // The agreement box is ticked before the QR login button is tapped.
        click(index, R.id.cb_xieyi);
        click(index, R.id.btn_login_qr);
        WxQrLoginActivity qr = Robolectric.buildActivity(WxQrLoginActivity.class, started(index, WxQrLoginActivity.class)).setup().get();
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        TestServer.await(() -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Everything after "token=" is taken as the token, so the token must be the link's last
        // parameter.
        String token = link.substring(link.indexOf("token=") + 6);
        assertTrue(link.startsWith(TestServer.get().baseUrl() + "/qrlogin?"));

        // Two seconds of idling let the screen's polling run at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The screen polled with its own token, and while the token is not scanned it stays open.
        TestServer.await(() -> sent("action", "queryQrLogin", "token", token) != null);
        assertFalse("not scanned yet", qr.isFinishing());

        // The server marks the token as scanned by a user with this nickname.
        TestServer.get().scanQrLogin(token, "张三");
        TestServer.await(() -> {
            // Idling 500 ms per check lets the next poll see the scan and close the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return qr.isFinishing();
        });
        TestServer.await(() -> "张三".equals(text(index, R.id.tv_top_nick_name)));
        // The userid stored at login must be an account on the server; the "0" default would fail.
        assertTrue(TestServer.get().hasAccount(index.getSharedPreferences("wywlx", Context.MODE_PRIVATE).getString("userid", "0")));
    }
}
