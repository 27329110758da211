package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.config.Content;

/**
 * A page exposes its root view through getView; the rest are lifecycle and content hooks.
 */
public interface PageView {

    /**
     * Side of a 1x1 metro item and the gap between items, in pixels.
     */
    int ITEM_VIEW_STANDARD_SIDE_LENGTH = 240;

    int ITEM_VIEW_DIVIDER_WIDTH = 12;
    
    public View getView();
    
    /**
     * 是否有通知
     */
    public boolean hasNotice();
    
    public void focus();
    
    public void onPageSelect();
    
    public void pause();
    
    public void destroy();
    
    public void resume();
    
    /**
     * Returns whether the new content was taken.
     */
    public boolean replaceContent(Content content);
    
    public void replaceUrl(String url);
    
    public void preloadImage();
    
    public void recycleImage();

    /**
     * A tile's view that hears when its page turns active or inactive.
     */
    interface PageStateListener {
        void onPageStateChanged(boolean enable);
    }
    
}
