/*
 * Checks that deleting an account runs from the mine tab through the account screen to the
 * deletion screen, and that cancelling leaves everything in place. Setup signs a user in and
 * stores one wrong answer, so each test starts with a server account, a userid in the wywlx
 * preferences and one wrong-answer row. Results are passed back by hand: each finished screen's
 * result code and intent go to the screen that started it.
 */
package com.lz.localgamewywlx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.db.DbService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.lz.localgamewywlx.MineTab.click;
import static com.lz.localgamewywlx.MineTab.open;
import static com.lz.localgamewywlx.MineTab.sent;
import static com.lz.localgamewywlx.MineTab.shown;
import static com.lz.localgamewywlx.MineTab.signIn;
import static com.lz.localgamewywlx.MineTab.started;
import static com.lz.localgamewywlx.MineTab.text;
import static com.lz.localgamewywlx.MineTab.wrongAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhuXiaoActivityTest {

    private SharedPreferences mPrefs;

    private String mUserid;

    @Before
    public void setUp() throws Exception {
        mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("wywlx", Context.MODE_PRIVATE);
        mUserid = signIn();
        wrongAnswers("1");
    }

    /** Taps a button of the dialog shown last, and returns its text. */
    private static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as the next dialog, before the
        // caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getButton(button).getText().toString();
    }

    @Test
    public void deletingTheAccountClearsItAndSignsTheMineTabOut() throws Exception {
        IndexActivity index = open();
        TestServer.await(() -> text(index, R.id.tv_top_nick_name).length() > 0);
        click(index, R.id.ll_top_has_login_info);
        Intent toAccount = started(index, AccountActivity.class);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount).setup().get();
        assertEquals("ID: " + mUserid, text(account, R.id.tv_userid));
        TestServer.await(() -> text(account, R.id.tv_nick_name).equals(text(index, R.id.tv_top_nick_name)));

        click(account, R.id.ll_zhuxiao);
        Intent toZhuXiao = started(account, ZhuXiaoActivity.class);
        ZhuXiaoActivity zhuXiao = Robolectric.buildActivity(ZhuXiaoActivity.class, toZhuXiao).setup().get();
        click(zhuXiao, R.id.tv_start_zhuxiao);
        assertEquals("开始注销", answer(BUTTON_POSITIVE));
        // Waits until the server has dropped the account and a following dialog, the one answered
        // with 知道了 next, is showing.
        TestServer.await(() -> !TestServer.get().hasAccount(mUserid) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(sent("action", "WriteOff", "userid", mUserid));
        assertEquals("知道了", answer(BUTTON_POSITIVE));
        assertTrue(zhuXiao.isFinishing());
        // The userid reads as "0", the value the code uses for no user, so the local sign-in is
        // cleared.
        assertEquals("0", mPrefs.getString("userid", "0"));
        assertFalse(mPrefs.getBoolean("is_wx_login", false));

        // Robolectric does not carry results between separately built activities, so each result
        // is delivered here. The account screen finishing on it shows that it passes the deletion
        // on to the mine tab.
        shadowOf(account).receiveResult(toZhuXiao, shadowOf(zhuXiao).getResultCode(), shadowOf(zhuXiao).getResultIntent());
        assertTrue(account.isFinishing());
        shadowOf(index).receiveResult(toAccount, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        TestServer.await(() -> shown(index, R.id.ll_top_not_login_info));
        // The wrong-answer table is emptied, the deleted user's rows too.
        mPrefs.edit().putString("userid", mUserid).commit();
        // With the deleted userid written back, the count covers that user's rows, so 0 shows they
        // were removed and not just hidden by the sign-out.
        TestServer.await(() -> DbService.getInstance(index).queryAllCtbCnt() == 0);
    }

    @Test
    public void cancellingKeepsTheAccount() throws Exception {
        ZhuXiaoActivity zhuXiao = Robolectric.buildActivity(ZhuXiaoActivity.class).setup().get();
        click(zhuXiao, R.id.tv_start_zhuxiao);
        assertEquals("取消注销", answer(BUTTON_NEGATIVE));
        Thread.sleep(500); // time for a request, if one were sent
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling sent no WriteOff, kept the account and the sign-in, and left the one wrong
        // answer from setup.
        assertNull(sent("action", "WriteOff", "userid", mUserid));
        assertTrue(TestServer.get().hasAccount(mUserid));
        assertFalse(zhuXiao.isFinishing());
        assertEquals(mUserid, mPrefs.getString("userid", "0"));
        assertEquals(1, DbService.getInstance(zhuXiao).queryAllCtbCnt());
    }
}
