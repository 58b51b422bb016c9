/*
 * Robolectric test for the feedback screen opened from the mine tab. It checks that blank text is
 * refused with a toast and nothing is sent. It then checks that real text is sent to the stub
 * server, after which a success toast shows and the screen finishes.
 */
package com.lz.localgamewywlx.activity;

import android.widget.EditText;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.started;
import static com.lz.localgamewywlx.MineTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FanKuiActivityTest {

    @Test
    public void anEmptyTextIsRefusedAndATextIsSent() throws Exception {
        StubServer server = TestServer.get();
        IndexActivity index = open();
        click(index, R.id.ll_fkyj);
        FanKuiActivity fanKui = Robolectric.buildActivity(FanKuiActivity.class, started(index, FanKuiActivity.class)).setup().get();
        EditText edit = fanKui.findViewById(R.id.et_fankui);
        // Feedback count before the test, so the new entry is found at index sent even if earlier
        // tests sent feedback.
        int sent = server.feedbacks().size();

        edit.setText("  ");
        // The length counter counts the two spaces, though the text is refused as empty on upload.
        assertEquals("2", text(fanKui, R.id.tv_text_length));
        click(fanKui, R.id.tv_upload);
        assertEquals("意见和建议不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.feedbacks().size());
        assertFalse(fanKui.isFinishing());

        // nanoTime makes the text unique, so the stored entry can only be this run's.
        String feedback = "希望多一些古诗 " + System.nanoTime();
        edit.setText(feedback);
        click(fanKui, R.id.tv_upload);
        TestServer.await(fanKui::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(feedback, server.feedbacks().get(sent).get("content"));
    }
}
