/*
 * Records a window of list positions as a first index and a count, where first -1 and count 0 mean
 * no window yet. subtract compares the visible window with the previously recorded one. It returns
 * the part of cur that old does not cover and writes the overlap into prev. copyFrom and reset let
 * the same instances be reused across updates.
 */
package com.alvilin.livevideo.core;

import com.alvilin.base.util.LogUtil;

/**
 * 窗口范围相关，用于记录ListView的visibility变化
 * 
 */
public final class ListRange {
    
    public int first = -1;
    public int count = 0;

    public ListRange() {
    }
    
    public ListRange(int first, int count) {
        this.first = first;
        this.count = count;
    }
    
    public final void copyFrom(ListRange range) {
        if (range != null) {
            set(range.first, range.count);
        }
    }
    
    private void set(int first, int count) {
        this.first = first;
        this.count = count;
    }
    
    public final void reset() {
        first = -1;
        count = 0;
    }
    
    public final boolean matches(int first, int count) {
        return (first == this.first && count == this.count);
    }
    
    @Override
    public final boolean equals(Object o) {
        // 当为同一引用时
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof ListRange) {
            ListRange range = (ListRange) o;
            return matches(range.first, range.count);
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        return "first=" + first + ". count=" + count;
    }
    
    /**
     * 根据新的窗口range，相对于old的 range的差，生成需要统计的range<p>
     *    
     * @param cur 当前可视lv的range
     * @param old 旧的范围，第一次初始化为空对象{@link ListRange}
     * @param prev 接下来记录的range
     * @return 去掉交集后的range，没有交集时返回cur，非法或未变化时返回null;
     */
    public static ListRange subtract(ListRange cur, ListRange old, ListRange prev) {

        // A null old gives null and leaves prev untouched.
        if (old == null) {
            LogUtil.e("PVCollectListRange", "calculate Range argument null");
            return null;
        }
        int curFirst = cur.first;
        int curCount = cur.count;
        int oldFirst = old.first;
        int oldCount = old.count;
        // 判断数据合法性
        if (curFirst < 0 || curCount <= 0) {
            // A rejected cur also leaves prev untouched.
            LogUtil.e("PVCollectListRange", "calculate Range argument illegal");
            return null;
        }
        // 交集部分，最后复制到prev
        ListRange prevRange = new ListRange();
        // An unset old (first -1) leaves prevRange empty, so prev is reset to unset and all of cur
        // is returned.
        if (oldFirst < 0) {
            // 不是迭代刷新,更新记录
        } else {
            int curEnd = curFirst + curCount - 1;
            int oldEnd = oldFirst + oldCount - 1;
            // Same start: example old (5,5) covers 5..9 and cur (5,10) covers 5..14. That gives
            // prev (5,5) and result (10,5). If cur ends within old, prev becomes cur and null is
            // returned.
            if (curFirst == oldFirst) {
                if (curEnd <= oldEnd) {
                    LogUtil.w("PVCollectListRange", "calculate Range index is not changed");
                    prev.set(curFirst, curCount);
                    return null;
                } else {
                    LogUtil.w("PVCollectListRange", "calculate Range index first line stable");
                    // 记录减去的range
                    prevRange.first = oldFirst;
                    prevRange.count = oldCount;
                    curFirst = oldEnd + 1;
                    curCount = curEnd - curFirst + 1;
                }
            } else if (curFirst > oldFirst) { // 顶进的情况
                if (curFirst > oldEnd) {
                    // 不会有交集的情况
                    return cur;
                } else {// 有交集
                    prevRange.first = curFirst;
                    prevRange.count = oldEnd - curFirst + 1;
                    curFirst = oldEnd + 1;
                    curCount = curEnd - curFirst + 1;
                }
            } else { // 向上移动的情况
                // Scrolled up: example old (10,5) covers 10..14 and cur (6,6) covers 6..11,
                // overlapping on 10..11. That gives prev (10,2) and result (6,4), which covers
                // 6..9.
                if (curEnd < oldFirst) { // step上滚
                    // 不会有交集的情况
                    return cur;
                } else {// 有交集
                    prevRange.first = oldFirst;
                    prevRange.count = curEnd - oldFirst + 1;
                    curCount = oldFirst - 1 - curFirst + 1;
                }
            }
        }
        prev.copyFrom(prevRange);
        return new ListRange(curFirst, curCount);
    }
}
