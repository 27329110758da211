package com.alvilin.common.util;

/**
 * Object helpers for ArrayUtils, written from its calls: null-safe equality and boxing of
 * primitive arrays.
 */
public class ObjectUtils {

    /**
     * Two nulls are equal; null never equals a non-null.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }

    public static Integer[] transformIntArray(int[] source) {
        Integer[] destination = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }

    public static Long[] transformLongArray(long[] source) {
        Long[] destination = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            destination[i] = source[i];
        }
        return destination;
    }
}
