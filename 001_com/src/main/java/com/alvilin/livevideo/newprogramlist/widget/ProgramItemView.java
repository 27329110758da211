/*
 * Contract for program list item views: bind a Video with its image loader, load the image,
 * release on recycling, and switch focus looks.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.newui.image.ImageLoadManager;

public interface ProgramItemView {

    void updateData(Video video, ImageLoadManager loader);

    void loadImage();

    /**
     * 视图回收时调用
     */
    void viewRecycler();

    /**
     * 获取焦点时显示
     */
    void onFocusShow();

    /**
     * 失去焦点时显示
     */
    void onNormalShow();
}
