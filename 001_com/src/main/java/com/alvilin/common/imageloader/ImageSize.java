/*
 * Immutable size pair whose only constructor fixes both sides at 500; toString renders it as
 * size(500,500).
 */
package com.alvilin.common.imageloader;

public final class ImageSize {
    private final int width;
    private final int height;

    public ImageSize() {
        this.width = 500;
        this.height = 500;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    @Override
    public final String toString() {
        return String.format("size(%s,%s)", new Object[]{Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }
}
