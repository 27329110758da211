package com.alvilin.base.util;

/** The name some files use for {@link StringUtil}; all the rules live there. */
public class StringUtil2 extends StringUtil {
}
