/*
 * A mutable range of count ints starting at first, where first -1 and count 0 mark an empty range.
 * calculateRemainder compares an old range with a new one and reports their overlap through an out
 * parameter.
 */
package com.alvilin.livevideo.focus;

import com.alvilin.base.util.LogUtil;

public final class IntRange {
    public int first;
    public int count;

    public IntRange() {
        this.first = -1;
        this.count = 0;
    }

    public IntRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public void copyFrom(IntRange other) {
        if (other != null) {
            setRange(other.first, other.count);
        }
    }

    private void setRange(int fst, int cnt) {
        this.first = fst;
        this.count = cnt;
    }

    public void reset() {
        this.first = -1;
        this.count = 0;
    }

    public boolean matches(int f, int c) {
        return f == this.first && c == this.count;
    }

    /**
     * super.equals is an identity check; otherwise ranges are equal when first and count match.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }

        if (o instanceof IntRange) {
            IntRange ir = (IntRange) o;
            return matches(ir.first, ir.count);
        }

        return false;
    }

    @Override
    public String toString() {
        return "first=" + first + ". count=" + count;
    }

    /**
     * Returns the part of old not covered by newr and writes the covered part into removed, which
     * must be non-null whenever it is written. Returns null for a null newr, for an old range that
     * is empty or has a negative first, or when newr covers all of old, in which case removed
     * equals old. Returns old itself, with removed untouched, when the ranges do not overlap. A
     * negative newFirst keeps all of old and sets removed to the empty range.
     */
    public static IntRange calculateRemainder(IntRange old, IntRange newr, IntRange removed) {
        if (newr == null) {
            LogUtil.e("PVCollectListRange", "calculate Range argument null");
            return null;
        }

        int oldFirst = old.first;
        int oldCount = old.count;
        int newFirst = newr.first;
        int newCount = newr.count;

        if (oldFirst < 0 || oldCount <= 0) {
            LogUtil.e("PVCollectListRange", "calculate Range argument illegal");
            return null;
        }

        int remainderFirst, remainderCount;
        IntRange interval = new IntRange();

        if (newFirst >= 0) {
            int oldLast = oldFirst + oldCount - 1;
            int newLast = newFirst + newCount - 1;
            // Example: old (10,5) covers 10..14 and new (10,3) covers 10..12, so the remainder is
            // (13,2) and removed is (10,3).
            if (oldFirst == newFirst) {
                if (oldLast <= newLast) {
                    LogUtil.w("PVCollectListRange", "calculate Range index is not changed");
                    removed.setRange(oldFirst, oldCount);
                    return null;
                }

                LogUtil.w("PVCollectListRange", "calculate Range index first line stable");
                remainderFirst = newLast + 1;
                remainderCount = oldLast - remainderFirst + 1;
                interval.first = newFirst;
                interval.count = newCount;

            } else if (oldFirst > newFirst) {
                // new list fills in old list header
                if (oldFirst <= newLast) {
                    if (oldLast <= newLast) {
                        removed.setRange(oldFirst, oldCount);
                        return null;
                    }
                    // Example: old 10..14 and new 8..11 give remainder (12,3) and removed (10,2).
                    remainderFirst = newLast + 1;
                    remainderCount = oldLast - remainderFirst + 1;
                    interval.first = oldFirst;
                    interval.count = newLast - oldFirst + 1;
                } else {
                    return old;
                }
            } else {
                // new list fills in old list tail
                if (oldLast >= newFirst) {
                    // Example: old 10..14 and new 12..16 give remainder (10,2) and removed (12,3),
                    // which runs to the end of old.
                    remainderFirst = oldFirst;
                    remainderCount = newFirst - 1 - oldFirst + 1;
                    interval.first = newFirst;
                    interval.count = oldLast - newFirst + 1;
                } else {
                    return old;
                }
            }
        } else {
            remainderFirst = oldFirst;
            remainderCount = oldCount;
        }

        removed.copyFrom(interval);
        return new IntRange(remainderFirst, remainderCount);
    }
}
