/*
 * Declares the calls a template offers its owner: binding module data with an image loader,
 * refreshing images, the default-image fallback, recycling, preload views, directional focus and a
 * child count.
 */
package com.alvilin.launcher.newui.template;

import android.view.View;

import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

import java.util.List;

public interface TemplateChildHost {
    void refreshChildData(ModuleBean data, ImageLoadManager imageload);

    void refreshChildImage();

    void viewRecycler();

    void onLoadDefaultImage();

    List<View> getPreLoadViews();

    void requestChildFocus(int direction);

    int getChildNum();
}
