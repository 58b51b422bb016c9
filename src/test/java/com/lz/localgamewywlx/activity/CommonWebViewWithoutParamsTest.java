/*
 * Robolectric test that opens the user agreement and the privacy policy from the mine tab, through
 * both each row and its label. For each page it checks the URL the web screen loads, the asset's
 * title, the mixed-content setting, and that a received page title reaches the toolbar.
 */
package com.lz.localgamewywlx.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Scanner;

import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewWithoutParamsTest {

    @Test
    public void theAgreementAndPrivacyPagesOpenFromTheMineTab() throws Exception {
        IndexActivity index = open();
        // The page URL carries the app name and company as a URL-encoded query string, built here
        // the same way to compare the exact URL.
        String query = "?appname=" + URLEncoder.encode(index.getString(R.string.app_name), "UTF-8")
                + "&company=" + URLEncoder.encode(index.getString(R.string.app_company), "UTF-8");
        // Each page has two entries, its row and its text; i / 2 maps entries 0 and 1 to the
        // agreement and entries 2 and 3 to the privacy page.
        int[] entries = {R.id.ll_yonghuxieyi, R.id.tv_yonghuxieyi, R.id.ll_yinsizhengce, R.id.tv_yinsizhengce};
        String[][] pages = {{"yonghuxieyi.html", "用户协议"}, {"yinsizhengce.html", "隐私政策"}};
        for (int i = 0; i < entries.length; i++) {
            click(index, entries[i]);
            CommonWebViewWithoutParams web = Robolectric.buildActivity(CommonWebViewWithoutParams.class,
                    started(index, CommonWebViewWithoutParams.class)).setup().get();
            String[] page = pages[i / 2];
            assertEquals("file:///android_asset/" + page[0] + query, shadowOf((WebView) web.findViewById(R.id.web_common)).getLastLoadedUrl());
            try (InputStream in = index.getAssets().open(page[0])) {
                // The "\A" delimiter makes Scanner return the whole asset as one token, so the
                // title tag is searched in the full file.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + page[1] + "</title>"));
            }
            WebView webView = web.findViewById(R.id.web_common);
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
            // Feeding a title to the web chrome client must copy it unchanged into the screen's
            // title view.
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, page[1] + " 100%");
            assertEquals(page[1] + " 100%", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        }
    }
}
