/*
 * Converts sizes given against a 1280x720 reference frame into a 570x320 small window;
 * non-positive inputs pass through unchanged.
 */
package com.alvilin.videoplayer.widget;

public final class SmallWindowScaleUtil {
    private static final int REFERENCE_WIDTH = 1280;
    private static final int REFERENCE_HEIGHT = 720;

    public static int scaleWidth(int width) {
        if (width <= 0) {
            return width;
        }
        // The float division truncates toward zero, e.g. 640 gives 640*570/1280 = 285.
        return (int)(width * 570 / (float)REFERENCE_WIDTH);
    }

    public static int scaleHeight(int height) {
        if (height <= 0) {
            return height;
        }
        return (int)(height * 320 / (float)REFERENCE_HEIGHT);
    }
}
