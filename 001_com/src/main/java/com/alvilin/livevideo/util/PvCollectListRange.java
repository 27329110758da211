/*
 * Describes a run of list items for PV reporting as a start index and a count, where -1 and 0 mean
 * no range. calculateRange compares a newly visible range with the one reported before. It returns
 * the items not yet covered, or null when there are none, and writes the overlap into outRange.
 */
package com.alvilin.livevideo.util;

import com.alvilin.base.util.LogUtil;

/**
 * 筛选浮层选集PV采集列表范围类
 */

public class PvCollectListRange {

    public int startIndex = -1;
    public int count = 0;

    public PvCollectListRange() {
    }

    public PvCollectListRange(int index, int count) {
        startIndex = index;
        this.count = count;
    }

    public void copyFrom(PvCollectListRange range) {
        if (range != null) {
            startIndex = range.startIndex;
            count = range.count;
        }
    }

    public void reset() {
        startIndex = -1;
        count = 0;
    }

    /**
     * True only for the same start and the same count. equals relies on it, so two unset ranges
     * (-1, 0) are equal.
     */
    public boolean matches(int first, int count) {
        if (first == startIndex && count == this.count) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof PvCollectListRange) {
            PvCollectListRange pvRange = (PvCollectListRange) o;
            return matches(pvRange.startIndex, pvRange.count);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("first=").append(startIndex)
                .append(". count=").append(count);
        return sb.toString();
    }

    public static PvCollectListRange calculateRange(PvCollectListRange newRange,
                                                    PvCollectListRange oldRange, PvCollectListRange outRange) {
        // Null arguments, a negative new start or a new count that is not positive return null and
        // leave outRange untouched.
        if (newRange == null || oldRange == null) {
            LogUtil.e("PVCollectListRange", "calculate Range argument null");
            return null;
        }
        int newFirst = newRange.startIndex;
        int newrangeCount = newRange.count;
        int oldFisrt = oldRange.startIndex;
        int oldrangeCount = oldRange.count;
        if (newFirst < 0 || newrangeCount <= 0) {
            LogUtil.e("PVCollectListRange", "calculate Range argument illegal");
            return null;
        }
        PvCollectListRange diffRange = new PvCollectListRange();
        // With no old range (a start below 0), the whole new range is returned and outRange is set
        // to the empty range (-1, 0).
        if (oldFisrt >= 0) {
            int newLast = newFirst + newrangeCount - 1;
            int oldLast = oldFisrt + oldrangeCount - 1;
            // Example: old (5,4) covers 5..8 and new (5,6) covers 5..10, which gives outRange
            // (5,4) and the result (9,2).
            if (newFirst == oldFisrt) { // 索引的第一行没有变化
                if (newLast <= oldLast) {
                    LogUtil.w("PVCollectListRange", "calculate Range index is not changed");
                    if (outRange != null) {
                        outRange.startIndex = newFirst;
                        outRange.count = newrangeCount;
                    }
                    return null;
                }
                LogUtil.w("PVCollectListRange", "calculate Range index first line stable");
                diffRange.startIndex = oldFisrt;
                diffRange.count = oldrangeCount;
                newFirst = oldLast + 1;
                newrangeCount = newLast - newFirst + 1;
            } else if (newFirst < oldFisrt) { // 新范围从旧范围之前开始
                // Disjoint ranges return newRange itself, not a copy, and outRange is not written.
                if (newLast < oldFisrt) { // 两个范围没有重叠
                    return newRange;
                }
                // Example: old (10,5) covers 10..14 and new (7,6) covers 7..12, which gives
                // outRange (10,3) and the result (7,3) for items 7..9.
                diffRange.startIndex = oldFisrt;
                diffRange.count = newLast - oldFisrt + 1;
                newrangeCount = oldFisrt - newFirst;
            } else { // 新范围从旧范围之后开始
                if (newFirst > oldLast) { // 两个范围没有重叠
                    return newRange;
                }
                // A new range inside the old one holds nothing new: outRange receives the new
                // range and null is returned.
                if (newLast <= oldLast) { // 新范围在旧范围之内
                    if (outRange != null) {
                        outRange.startIndex = newFirst;
                        outRange.count = newrangeCount;
                    }
                    return null;
                }
                // Example: old (5,4) covers 5..8 and new (7,5) covers 7..11, which gives outRange
                // (7,2) and the result (9,3).
                diffRange.startIndex = newFirst;
                diffRange.count = oldLast - newFirst + 1;
                newFirst = oldLast + 1;
                newrangeCount = newLast - newFirst + 1;
            }

        }
        if (outRange != null) {
            outRange.copyFrom(diffRange);
        }
        return new PvCollectListRange(newFirst, newrangeCount);
    }

}
