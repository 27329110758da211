/*
 * Immutable width and height pair; toString gives size(w,h) for load log lines, e.g.
 * size(1280,720).
 */
package com.alvilin.image;

public final class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public final String toString() {
        return String.format("size(%s,%s)", width, height);
    }
}
