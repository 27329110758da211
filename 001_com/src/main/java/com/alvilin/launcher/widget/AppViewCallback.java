package com.alvilin.launcher.widget;

import android.view.View;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;

/**
 * An app tile: a ContentView that also serves as a template child and has a delete mode.
 */
public interface AppViewCallback extends ContentView {

    void onFocusShow();

    void onNormalShow();

    boolean isDeleteMode();

    void viewRecycler();

    void preload();

    View getPreLoadView();

    void PreloadImage();

    void onLoadData();

    void loadImage();

    void onLoadDefaultImage();

    void updateData(ModuleDetailBean model, ImageLoadManager imageLoadManager);
}
