package com.alvilin.launcher.widget;

import com.alvilin.launcher.model.PageInfo;

import java.util.List;

/**
 * What LauncherManager tells the home screen: the background, the pages to add, and pages whose
 * items changed. Calls come on the thread that changed the layout.
 */
public interface MetroCallback {

    void setBackground(String url);

    void addPages(List<PageInfo> pageInfoList);

    /** The page at pageInfo.getIndex() got new items or a new title. */
    void replacePage(PageInfo pageInfo);

    /** Rebuilds the page at pageInfo.getIndex() from its items right away. */
    void forceRefreshPage(PageInfo pageInfo);

    void clearPages();
}
