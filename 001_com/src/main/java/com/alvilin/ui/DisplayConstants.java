package com.alvilin.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density of this device, which ViewScaler and the layouts scale against (a
 * 1280x720 design). Read from the system at class load; init reads them again from a context.
 */
public final class DisplayConstants {

    public static float screenWidth;
    public static float screenHeight;
    public static float density;
    /** "widthxheight", as the server parameters send it. */
    public static String resolution;
    /** The width the layouts are designed for. */
    public static final float designWidth = 1280f;
    /** How much wider the screen is than the design: 1.5 on a 1920-wide screen. */
    public static float scale;

    static {
        read(Resources.getSystem().getDisplayMetrics());
    }

    private DisplayConstants() {
    }

    public static void init(Context context) {
        read(context.getResources().getDisplayMetrics());
    }

    private static void read(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        scale = screenWidth / designWidth;
    }
}
