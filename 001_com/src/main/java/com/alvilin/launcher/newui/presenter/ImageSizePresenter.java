package com.alvilin.launcher.newui.presenter;

/**
 * A row presenter that knows the size of the image in each of its cells, for image preloading.
 */
public interface ImageSizePresenter {
    /**
     * Width and height of the image in cell {@code position}, or null while unknown.
     */
    int[] getSize(int position);
}
