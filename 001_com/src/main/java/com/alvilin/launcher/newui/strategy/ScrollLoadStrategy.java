/*
 * Strategy that pauses loading when a scroll starts in a non-idle state and resumes it on idle;
 * scroll end events are ignored.
 */
package com.alvilin.launcher.newui.strategy;

import android.support.v7.widget.RecyclerView;

/**
 * 策略3：滚动时暂停加载，静止时恢复加载
 */
public class ScrollLoadStrategy extends LoadStrategy {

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

    }
}
