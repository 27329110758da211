package com.alvilin.wawa.util;

import java.math.BigDecimal;

/** Compares two amounts given as decimal text: -1, 0 or 1, as BigDecimal.compareTo. */
public class AmountUtil {
    public static int compare(String first, String second) {
        return new BigDecimal(first).compareTo(new BigDecimal(second));
    }
}
