/*
 * Scales sizes from a 1280x720 basis to 570x320, passing non-positive sizes through unchanged.
 */
package com.alvilin.videoplayer.widget;

public final class ScaleUtil {

    public static final int scaleWidth(int width) {
        if (width > 0) {
            // Example: 640 becomes 640*570/1280 = 285.
            return (int) (width * 570 / 1280f);
        }
        return width;
    }

    public static final int scaleHeight(int height) {
        if (height > 0) {
            return (int) (height * 320 / 720f);
        }
        return height;
    }

    public static final float scaleFloat(float value) {
        if (!(value <= 0)) {
            return value * 0.7f;
        }
        // Zero or negative input yields a fixed 0.7, not a scaled value.
        return 0.7f;
    }
}
