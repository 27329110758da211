/*
 * Provides string helpers: an emptiness test that treats null as empty, and a split that returns
 * null for empty text or separator.
 */
package com.networkbench.agent.impl.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class StringUtils2 {

    // regular expression for text containing "{n,m}"
    private static final Pattern rangePattern = java.util.regex.Pattern
            .compile("(.*)\\{(\\d+),(\\d+)\\}(.*)");

    public static boolean isEmpty(String str) {
        if (str == null)
            str = "";
        if (str.length() == 0)
            return true;
        else
            return false;
    }

    public static String[] split(String str, String splitsign) {

        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(splitsign)) {
            return null;
        }
        // splitsign is a regular expression, so "." or "|" must be escaped. Trailing empty strings
        // are dropped.
        return str.split(splitsign);
    }

}
