package com.alvilin.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/** Plays a view animation resource on a view. */
public final class AnimUtils {
    private AnimUtils() {
    }

    public static void startAnimation(Context context, View view, int animation) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animation));
    }
}
