/*
 * Applies a LauncherConfig to the MetroController on the main thread. It records and shows the new
 * background, syncs the controller's page list and attached widget with the config's tabs, saves
 * the layout, and stores the secondary background. With no widget attached, only the page list is
 * updated, so attachWidget can fill the widget later. Any failure while updating the widget falls
 * back to resetMetro.
 */
package com.alvilin.launcher.metro;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.launcher.config.LauncherConfig;
import com.alvilin.launcher.config.Tab;
import com.alvilin.launcher.metro2.MetroUtils;

import java.util.List;

final class MetroApplyTask implements Runnable {
    final MetroController controller;
    final LauncherConfig config;

    MetroApplyTask(MetroController controller, LauncherConfig config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public final void run() {
        String newBg = config.getMetroBackground();
        controller.background = newBg;
        if (controller.metroWidget != null) {
            controller.metroWidget.setBackground(newBg);
        } else {
            // Without a widget, the image is only warmed in the loader cache.
            ImageLoaderManager.getInstance().preloadImage(controller.context, newBg);
        }
        List<Tab> metros = config.getTabs();
        // An empty or null tab list leaves the current pages and widget untouched.
        if (!CollectionUtil.isEmpty(metros)) {
            synchronized (controller.pages) {
                if (controller.metroWidget == null) {
                    controller.pages.clear();
                    controller.pages.addAll(metros);
                } else {
                    try {
                        // First fill: the saved copy is skipped when metroConfig is the same
                        // object that loadMetroFromAssets returns.
                        if (CollectionUtil.isEmpty(controller.pages)) {
                            // init metro
                            controller.pages.addAll(metros);
                            controller.metroWidget.addPages(metros);
                            if (MetroUtils
                                    .loadMetroFromAssets(controller.context)
                                    != controller.metroConfig) {
                                // save metro if it not from assets.
                                MetroUtils.saveMetro(controller.metroConfig);
                            }
                        } else {
                            // List.equals compares tab by tab in order, so in-place replacement is
                            // used only when Tab.equals matches at every index; otherwise the
                            // widget is cleared and rebuilt.
                            boolean sameOrder = controller.pages.equals(metros);
                            if (sameOrder) {
                                // if metro page not change. replace it.
                                for (int i = 0; i < metros.size(); i++) {
                                    Tab metro = metros.get(i);
                                    controller.pages.set(i, metro);
                                    controller.metroWidget.replacePage(metro);
                                }
                            } else {
                                controller.metroWidget.clearPages();
                                controller.metroWidget.addPages(metros);
                                controller.pages.clear();
                                controller.pages.addAll(metros);
                            }
                            MetroUtils.saveMetro(controller.metroConfig);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        controller.resetMetro();
                    }
                }
            }
        }
        controller.secondaryBackground = config.getBackground();
    }
}
