package com.alvilin.common.imageloader;

/**
 * The size an image is decoded to, whatever the size of the view it goes into.
 */
public final class ResizeTransformation {
    private final int width;
    private final int height;

    public ResizeTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
