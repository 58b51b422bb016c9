package com.lz.localgamewywlx.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers for classical Chinese: punctuation, clauses, annotations and article layout.
 */
public class TextFormatUtil {

    /** One Unicode punctuation character, Chinese (，。、；：？！“”《》…) or ASCII. */
    private static final Pattern BIAO_DIAN = Pattern.compile("\\p{P}");

    /** Innermost bracketed annotation: （…）, (…), 【…】 or […]. */
    private static final Pattern BRACKETS = Pattern.compile("（[^（）]*）|\\([^()]*\\)|【[^【】]*】|\\[[^\\[\\]]*]");

    /**
     * @return true if the string is non-empty and made only of punctuation characters
     */
    public static boolean isBiaoDian(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!BIAO_DIAN.matcher(String.valueOf(str.charAt(i))).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits a text into its clauses (单句): the runs between punctuation marks and whitespace,
     * without the marks. For example "学而时习之，不亦说乎？" gives ["学而时习之", "不亦说乎"].
     *
     * @return a new modifiable list, empty for null or empty text
     */
    public static List<String> getAllDanJuFromJuZi(String juzi) {
        List<String> list = new ArrayList<>();
        if (juzi == null) {
            return list;
        }
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < juzi.length(); i++) {
            char c = juzi.charAt(i);
            if (Character.isWhitespace(c) || isBiaoDian(String.valueOf(c))) {
                if (clause.length() > 0) {
                    list.add(clause.toString());
                    clause.setLength(0);
                }
            } else {
                clause.append(c);
            }
        }
        if (clause.length() > 0) {
            list.add(clause.toString());
        }
        return list;
    }

    /**
     * Drops bracketed annotations with their brackets, nested ones included, e.g.
     * "臣亮言（节选）：先帝创业" gives "臣亮言：先帝创业". Null stays null.
     */
    public static String removeBrackets(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        String previous;
        do {
            previous = result;
            result = BRACKETS.matcher(previous).replaceAll("");
        } while (!result.equals(previous));
        return result;
    }

    /**
     * Shows an article one paragraph per line break. Blank lines are dropped and "\r\n" counts
     * as one break.
     *
     * @param lineSpacing      extra space between the lines of a paragraph, in fit dp
     *                         (ScreenUtils.getFitScreenSizeDp2Px)
     * @param paragraphSpacing extra space after each paragraph but the last, in fit dp
     */
    public static void setDGStoryText(Context context, TextView textView, String text, int lineSpacing, int paragraphSpacing) {
        if (textView == null) {
            return;
        }
        textView.setLineSpacing(ScreenUtils.getFitScreenSizeDp2Px(context, lineSpacing), 1f);
        if (text == null || text.length() == 0) {
            textView.setText("");
            return;
        }
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        List<String> paragraphs = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().replace("\u3000", "").length() > 0) {
                paragraphs.add(line);
            }
        }
        int gap = ScreenUtils.getFitScreenSizeDp2Px(context, paragraphSpacing);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < paragraphs.size(); i++) {
            int start = builder.length();
            builder.append(paragraphs.get(i));
            if (i < paragraphs.size() - 1) {
                builder.append('\n');
                builder.setSpan(new ParagraphSpacingSpan(gap), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }

    /** Adds space below the last line of the paragraph it covers. */
    private static class ParagraphSpacingSpan implements LineHeightSpan {
        private final int mSpacing;

        ParagraphSpacingSpan(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            if (text instanceof Spanned && end == ((Spanned) text).getSpanEnd(this)) {
                fm.descent += mSpacing;
                fm.bottom += mSpacing;
            }
        }
    }
}
