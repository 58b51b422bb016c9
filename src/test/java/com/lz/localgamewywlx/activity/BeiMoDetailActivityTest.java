/*
 * Tests the dictation screen opened from an article. The helper compares the shown text with the
 * article's text clause by clause, and the test checks how many clauses each rate button blanks.
 */
package com.lz.localgamewywlx.activity;

import com.lz.localgamewywlx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lz.localgamewywlx.activity.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BeiMoDetailActivityTest {

    /** Checks that the dictation is the text with whole clauses blanked, a '_' a character; returns how many. */
    private static int blankedClauses(String text, BeiMoDetailActivity dictation) {
        String shown = text(dictation, R.id.tv_content);
        // Masking every character except ， and 。 checks that the shape is the same: same length
        // and punctuation in the same places. Each blank therefore has as many '_' as its clause
        // has characters. For example, 甲乙，丙。 and __，丙。 both become ..，.。
        assertEquals(text.replaceAll("[^，。]", "."), shown.replaceAll("[^，。]", "."));
        int blanked = 0;
        // Because the punctuation matches, both splits give the same number of clauses and the
        // indices line up.
        String[] clauses = text.split("[，。]");
        String[] shownClauses = shown.split("[，。]");
        for (int i = 0; i < clauses.length; i++) {
            // A clause made only of underscores counts as blanked; every other clause must be
            // unchanged.
            if (shownClauses[i].matches("_+")) {
                blanked++;
            } else {
                assertEquals(clauses[i], shownClauses[i]);
            }
        }
        return blanked;
    }

    @Test
    public void theRateButtonsBlankHalfAThirdAFifthOrATenthOfTheClauses() throws Exception {
        BeiMoActivity article = article("3");
        click(article, R.id.fl_start_moxie);
        BeiMoDetailActivity dictation = open(article, BeiMoDetailActivity.class);
        assertEquals("爱莲说", text(dictation, R.id.tv_title));
        assertEquals("宋 · 周敦颐", text(dictation, R.id.tv_author));
        String text = text(article, R.id.tv_yuanwen_content);
        // 12 clauses: 50 % is 6, 30 % 4 (3.6), 20 % 2 (2.4), 10 % 1 (1.2).
        assertEquals(6, blankedClauses(text, dictation));
        // The 50 % button is pressed last, which checks that returning to the opening rate blanks
        // 6 clauses again; blanks[i] is the count expected after buttons[i].
        int[] buttons = {R.id.tv_rate30, R.id.tv_rate20, R.id.tv_rate10, R.id.tv_rate50};
        int[] blanks = {4, 2, 1, 6};
        for (int i = 0; i < buttons.length; i++) {
            click(dictation, buttons[i]);
            assertEquals(blanks[i], blankedClauses(text, dictation));
        }
    }
}
