/*
 * Array helpers that test for emptiness and find the element before or after a given value,
 * optionally wrapping around the ends. Both the long and int overloads reject empty arrays, box
 * the values through ObjectUtils, and delegate to the generic versions.
 */
package com.alvilin.common.image.util;

public class ArrayUtils {
    /**
     * Null and zero-length arrays both count as empty.
     */
    public static <V> boolean isEmpty(V[] source) {
        return source == null || source.length == 0;
    }

    public static <V> V getLast(V[] source, V current, V defaultValue, boolean isCycle) {
        V v = defaultValue;
        if (!isEmpty(source)) {
            // Linear search for the first element equal to current by ObjectUtils.isEquals; i
            // becomes -1 if none matches.
            int i = 0;
            while (true) {
                if (i >= source.length) {
                    i = -1;
                    break;
                } else if (ObjectUtils.isEquals(current, source[i])) {
                    break;
                } else {
                    i++;
                }
            }
            // With source {A, B, C}: current B gives A; current A gives C with isCycle, otherwise
            // defaultValue. An absent current also gives defaultValue.
            if (i != -1) {
                if (i != 0) {
                    v = source[i - 1];
                } else if (isCycle) {
                    v = source[source.length - 1];
                }
            }
        }
        return v;
    }

    public static <V> V getNext(V[] source, V current, V defaultValue, boolean isCycle) {
        V v = defaultValue;
        if (!isEmpty(source)) {
            int i = 0;
            while (true) {
                if (i >= source.length) {
                    i = -1;
                    break;
                } else if (ObjectUtils.isEquals(current, source[i])) {
                    break;
                } else {
                    i++;
                }
            }
            if (i != -1) {
                // With source {1, 2, 3}: current 2 gives 3; current 3 gives 1 with isCycle,
                // otherwise defaultValue; current 5 gives defaultValue.
                if (i != source.length - 1) {
                    v = source[i + 1];
                } else if (isCycle) {
                    v = source[0];
                }
            }
        }
        return v;
    }

    /**
     * The default is null, so a missing value or an edge without cycling returns null.
     */
    public static <V> V getLast(V[] source, V current, boolean isCycle) {
        return getLast(source, current, null, isCycle);
    }

    public static <V> V getNext(V[] source, V current, boolean isCycle) {
        return getNext(source, current, null, isCycle);
    }

    public static long getLast(long[] source, long current, long defaultValue, boolean isCycle) {
        // Unlike the generic version, an empty array throws here instead of yielding defaultValue.
        if (source.length != 0) {
            return getLast(ObjectUtils.transformLongArray(source), Long.valueOf(current), Long.valueOf(defaultValue), isCycle).longValue();
        }
        throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    public static long getNext(long[] source, long current, long defaultValue, boolean isCycle) {
        if (source.length != 0) {
            return getNext(ObjectUtils.transformLongArray(source), Long.valueOf(current), Long.valueOf(defaultValue), isCycle).longValue();
        }
        throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    /**
     * Same contract as the long overload: empty input throws, otherwise the boxed result is
     * unboxed.
     */
    public static int getLast(int[] source, int current, int defaultValue, boolean isCycle) {
        if (source.length != 0) {
            return getLast(ObjectUtils.transformIntArray(source), Integer.valueOf(current), Integer.valueOf(defaultValue), isCycle).intValue();
        }
        throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }

    public static int getNext(int[] source, int current, int defaultValue, boolean isCycle) {
        if (source.length != 0) {
            return getNext(ObjectUtils.transformIntArray(source), Integer.valueOf(current), Integer.valueOf(defaultValue), isCycle).intValue();
        }
        throw new IllegalArgumentException("The length of source array must be greater than 0.");
    }
}
