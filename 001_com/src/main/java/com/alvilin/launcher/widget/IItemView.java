package com.alvilin.launcher.widget;

import com.alvilin.launcher.model.ItemIntentInfo;

/**
 * A launcher tile as its page drives it.
 */
public interface IItemView {

    void focus();

    /** Sets the URL the tile's live task is fetched from; empty drops the task. */
    void replaceUrl(String newUrl);

    /** Returns true when the basic content changed. */
    boolean replaceContent(ItemIntentInfo content);

    void pause();

    void resume();

    void recycleImage();

    void preloadImage();

    boolean hasNotice();

    ItemLayout getView();

    void onPageSelect();

    void destroy();
}
