package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;

/**
 * The home screen, told by PreLoadController when the tab layout is loaded.
 */
public interface MainPageListener {
    void loadPages(ModuleResponse<PageData> data);
}
