/*
 * One Robolectric test of the article screen, reached from the home screen's article-of-the-day
 * link through the Screens helpers. It checks the request that was sent, the bound text, and the
 * two tabs that switch between the original text and the annotations.
 */
package com.lz.localgamewywlx.activity;

import android.view.View;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.lz.localgamewywlx.activity.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BeiMoActivityTest {

    @Test
    public void theArticleOfTheDayOpensWithItsTextAndAnnotationsInTwoTabs() throws Exception {
        IndexActivity index = home();
        click(index, R.id.tv_go_yuanwen);
        BeiMoActivity article = open(index, BeiMoActivity.class);
        // The text pane becomes visible only once the stub's article has been bound, so this waits
        // for the load.
        TestServer.await(() -> visibility(article, R.id.scrollview_yuanwen) == View.VISIBLE);
        List<Map<String, String>> requests = TestServer.get().requests();
        // The newest request asks for article 3, the article of the day.
        assertEquals("3", requests.get(requests.size() - 1).get("aid"));
        assertEquals("爱莲说", text(article, R.id.tv_title));
        assertEquals("宋 · 周敦颐", text(article, R.id.tv_author));
        assertTrue(text(article, R.id.tv_yuanwen_content).startsWith("水陆草木之花，可爱者甚蕃。"));
        assertEquals(View.GONE, visibility(article, R.id.scrollview_zhushi));

        // The tabs are exclusive: after each tap exactly one of the two scroll views is visible.
        click(article, R.id.tv_zhushi);
        assertEquals(View.VISIBLE, visibility(article, R.id.scrollview_zhushi));
        assertEquals(View.GONE, visibility(article, R.id.scrollview_yuanwen));
        assertEquals("蕃：多。濯：洗涤。涟：水波。妖：艳丽。亵：亲近而不庄重。", text(article, R.id.tv_zhushi_content));
        click(article, R.id.tv_yuanwen);
        assertEquals(View.VISIBLE, visibility(article, R.id.scrollview_yuanwen));
        assertEquals(View.GONE, visibility(article, R.id.scrollview_zhushi));
    }
}
