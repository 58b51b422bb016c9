/*
 * Checks DbService's store of wrongly answered questions. A question is kept once per scene, type
 * and id, lists come newest first, and the xc and sc lists also take their topic scenes. A choice
 * answer D is read back as C, counts are kept per scene and in total, rows belong to the userid in
 * preferences at the time of each call, and clearTable empties every user's rows. question builds
 * a bean whose text fields all carry its tid, so a read-back shows which row it came from.
 */
package com.lz.localgamewywlx.utils.db;

import android.content.Context;

import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.bean.TiMuBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbServiceTest {

    private Context mContext;

    private DbService mDbService;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // One DbService lives for the app's life; each test has a new app.
        TestServer.resetWrongAnswerStore();
        mDbService = DbService.getInstance(mContext);
        // Every test starts as user 1001; each call uses the userid stored at that moment.
        signIn("1001");
    }

    private void signIn(String userid) {
        mContext.getSharedPreferences("wywlx", Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
    }

    private static TiMuBean question(String scene, String tmtype, String tid) {
        TiMuBean bean = new TiMuBean();
        bean.setGameScene(scene);
        bean.setTmtype(tmtype);
        bean.setTid(tid);
        bean.setTimu("timu " + tid);
        bean.setOptiona("A " + tid);
        bean.setOptionb("B " + tid);
        bean.setOptionc("C " + tid);
        bean.setOptiond("D " + tid);
        bean.setAnswer("A");
        return bean;
    }

    private void save(TiMuBean bean) {
        // insertCtb gives 1 for a new question and also for a duplicate, which is not stored
        // again; it gives -1 for null.
        assertEquals(1, mDbService.insertCtb(bean));
    }

    /** The store times rows in whole seconds, so the next second is awaited. */
    private void saveLater(TiMuBean bean) throws InterruptedException {
        Thread.sleep(1001);
        save(bean);
    }

    private static List<String> tids(List<TiMuBean> list) {
        List<String> tids = new ArrayList<>();
        for (TiMuBean bean : list) {
            // The "scene:tid" form lets the order checks tell the scene apart as well as the id.
            tids.add(bean.getGameScene() + ":" + bean.getTid());
        }
        return tids;
    }

    @Test
    public void aQuestionIsSavedOncePerSceneTypeAndId() {
        TiMuBean first = question("xc", "xz", "1");
        save(first);
        TiMuBean again = question("xc", "xz", "1");
        again.setTimu("changed");
        // The duplicate still returns 1, but the first text "timu 1" stays.
        save(again);
        // A different tmtype or a different scene counts as a new question, so scene xc ends with
        // two rows.
        save(question("xc", "tjz", "1"));
        save(question("tjz", "xz", "1"));

        List<TiMuBean> xc = mDbService.queryCtbDetail("xc");
        assertEquals(2, xc.size());
        for (TiMuBean saved : xc) {
            assertEquals("timu 1", saved.getTimu());
        }
        assertTrue(mDbService.isInCtb(question("xc", "xz", "1")));
        assertFalse(mDbService.isInCtb(question("xc", "xz", "2")));
        assertEquals(-1, mDbService.insertCtb(null));
    }

    @Test
    public void listsAreNewestFirstAndMergeTheTopicScenes() throws InterruptedException {
        saveLater(question("xc", "xz", "1"));
        saveLater(question("zhuanti", "xz", "2"));
        saveLater(question("sc", "xz", "3"));
        saveLater(question("xc", "xz", "4"));
        saveLater(question("zhuanti_sc", "xz", "5"));

        // queryCtbDetail matches only the exact scene. queryXcCtbDetail adds "zhuanti" and
        // queryScCtbDetail adds "zhuanti_sc", all newest first: xc:4, zhuanti:2, xc:1.
        assertEquals(asList("xc:4", "xc:1"), tids(mDbService.queryCtbDetail("xc")));
        assertEquals(asList("xc:4", "zhuanti:2", "xc:1"), tids(mDbService.queryXcCtbDetail()));
        assertEquals(asList("zhuanti_sc:5", "sc:3"), tids(mDbService.queryScCtbDetail()));
    }

    @Test
    public void aChoiceAnswerDIsReadBackAsC() {
        TiMuBean choice = question("sc", "xz", "1");
        choice.setAnswer("D");
        save(choice);
        TiMuBean tjz = question("tjz", "tjz", "2");
        tjz.setAnswer("D");
        save(tjz);

        // For the sc choice question, the answer D comes back as C, and option C holds option D's
        // text "D 1". The question of scene and type tjz keeps D.
        for (List<TiMuBean> list : asList(mDbService.queryCtbDetail("sc"), mDbService.queryScCtbDetail())) {
            TiMuBean read = list.get(0);
            assertEquals("C", read.getAnswer());
            assertEquals("D 1", read.getOptionc());
            assertEquals("D 1", read.getOptiond());
        }
        assertEquals("D", mDbService.queryCtbDetail("tjz").get(0).getAnswer());
    }

    @Test
    public void countsRemovalUsersAndClearing() {
        save(question("xc", "xz", "1"));
        save(question("xc", "xz", "2"));
        save(question("mjtk", "mjtk", "3"));
        // Counts are per scene, with 0 for a scene that has no rows; the total covers every scene
        // of the current user.
        assertEquals(2, mDbService.queryCtbCnt("xc"));
        assertEquals(1, mDbService.queryCtbCnt("mjtk"));
        assertEquals(0, mDbService.queryCtbCnt("tjz"));
        assertEquals(3, mDbService.queryAllCtbCnt());

        // Removal matches by the bean's scene, type and id, not by the bean object that was saved.
        mDbService.removeCtbTiMu(question("xc", "xz", "1"));
        assertEquals(asList("xc:2"), tids(mDbService.queryCtbDetail("xc")));
        assertEquals(2, mDbService.queryAllCtbCnt());

        // User 2002 sees none of 1001's rows and can save the same question again. Switching back
        // shows 1001's two rows unchanged.
        signIn("2002");
        assertEquals(0, mDbService.queryAllCtbCnt());
        assertFalse(mDbService.isInCtb(question("xc", "xz", "2")));
        save(question("xc", "xz", "2"));
        assertEquals(1, mDbService.queryCtbDetail("xc").size());
        signIn("1001");
        assertEquals(2, mDbService.queryAllCtbCnt());

        // clearTable empties the rows of both users, not only those of the current one.
        mDbService.clearTable();
        assertEquals(0, mDbService.queryAllCtbCnt());
        signIn("2002");
        assertEquals(0, mDbService.queryAllCtbCnt());
    }

    @SafeVarargs
    private static <T> List<T> asList(T... items) {
        return java.util.Arrays.asList(items);
    }
}
