/*
 * Finds the neighbour before or after the first occurrence of an element in an array, optionally
 * wrapping around the ends. The int and long overloads reject empty arrays, box the values through
 * ObjectUtils and delegate to the generic versions. Matching uses ObjectUtils.isEquals and stops
 * at the first hit, so with duplicates the first position decides. A missing element, a null or
 * empty generic array, or an end reached without cycle gives the default.
 */
package com.alvilin.common.util;

public class ArrayUtils {

    /**
     * Unlike the generic overloads, which return the default for an empty array, the primitive
     * ones throw IllegalArgumentException.
     */
    public static int getLast(int[] array, int element, int defaultValue, boolean cycle) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformIntArray(array), element, defaultValue, cycle);
    }

    public static long getLast(long[] array, long element, long defaultValue, boolean cycle) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformLongArray(array), element, defaultValue, cycle);
    }

    public static <V> V getLast(V[] array, V element, boolean cycle) {
        return getLast(array, element, null, cycle);
    }

    /**
     * With {A, B, C}: element B gives A; element A gives C when cycle is set, otherwise
     * defaultValue; an absent element gives defaultValue.
     */
    public static <V> V getLast(V[] array, V element, V defaultValue, boolean cycle) {
        if (isEmpty(array)) {
            return defaultValue;
        }

        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (ObjectUtils.isEquals(element, array[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        } else if (index == 0) {
            return cycle ? array[array.length - 1] : defaultValue;
        } else {
            return array[index - 1];
        }
    }

    public static int getNext(int[] array, int element, int defaultValue, boolean cycle) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformIntArray(array), element, defaultValue, cycle);
    }

    public static long getNext(long[] array, long element, long defaultValue, boolean cycle) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformLongArray(array), element, defaultValue, cycle);
    }

    public static <V> V getNext(V[] array, V element, boolean cycle) {
        return getNext(array, element, null, cycle);
    }

    /**
     * With {A, B, C}: element B gives C; element C gives A when cycle is set, otherwise
     * defaultValue.
     */
    public static <V> V getNext(V[] array, V element, V defaultValue, boolean cycle) {
        if (isEmpty(array)) {
            return defaultValue;
        }
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (ObjectUtils.isEquals(element, array[i])) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return defaultValue;
        } else if (index == (array.length - 1)) {
            return cycle ? array[0] : defaultValue;
        } else {
            return array[index + 1];
        }
    }

    /**
     * A null array counts as empty.
     */
    public static <V> boolean isEmpty(V[] array) {
        return array == null || array.length == 0;
    }

}
