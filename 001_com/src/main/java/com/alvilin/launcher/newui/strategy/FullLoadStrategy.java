/*
 * Strategy that resumes image loading whenever the reported state is idle and pauses it for any
 * other state, at both the start and the end of a scroll.
 */
package com.alvilin.launcher.newui.strategy;

import android.support.v7.widget.RecyclerView;

/**
 * 策略1：滚动开始与结束时都按滚动状态暂停或恢复加载
 */
public class FullLoadStrategy extends LoadStrategy {

    @Override
    public void onScrollStart(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            resumeLoad();
        } else {
            pauseLoad();
        }
    }

    @Override
    public void onScrollEnd(int newState) {
        // Same rule as onScrollStart, so an end event that reports a non-idle state still pauses.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            resumeLoad();
        } else {
            pauseLoad();
        }
    }
}
