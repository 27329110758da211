/*
 * Base for scroll-driven load strategies: subclasses react to scroll start and end, and pauseLoad
 * and resumeLoad pass the decision on to one listener.
 */
package com.alvilin.launcher.newui.strategy;

/**
 * 加载策略。分为常用的三种
 */
public abstract class LoadStrategy {

    private LoadImageListener listener;

    public abstract void onScrollStart(int newState);
    public abstract void onScrollEnd(int newState);

    /**
     * With no listener set, pause and resume do nothing.
     */
    public void pauseLoad() {
        if (listener != null) {
            listener.onLoadImagePause();
        }
    }

    public void resumeLoad() {
        if (listener != null) {
            listener.onLoadImageResume();
        }
    }

    public void setListener(LoadImageListener listener) {
        this.listener = listener;
    }
}
