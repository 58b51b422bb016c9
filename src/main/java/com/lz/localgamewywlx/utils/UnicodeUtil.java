package com.lz.localgamewywlx.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unicode escape handling.
 */
public class UnicodeUtil {

    private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Turns every \\uXXXX escape into its character and leaves the rest as it is, e.g.
     * "\\u5f20\\u4e09abc" gives "张三abc". Null stays null.
     */
    public static String unicodeToString(String str) {
        if (str == null || str.indexOf("\\u") < 0) {
            return str;
        }
        Matcher matcher = ESCAPE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
