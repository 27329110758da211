package com.alvilin.launcher.util;

import android.content.Context;
import android.view.View;

/**
 * Leaves the older home's special splash (view.SplashView) for the home: the splash fades out
 * and is gone.
 */
public final class SplashLauncher {

    private SplashLauncher() {
    }

    public static void launch(Context context, final View splash) {
        splash.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                splash.setVisibility(View.GONE);
                splash.setAlpha(1f);
            }
        });
    }
}
