package com.alvilin.launcher.newui.module;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.d.b.v;
import com.bumptech.glide.g.a.i;

/**
 * Listener for preload requests that ignores both outcomes and always returns false.
 */
class NoopRequestListener implements com.bumptech.glide.g.b_2 {

    NoopRequestListener(ModuleAdapter adapter) {

    }

    @Override
    public boolean a(Object drawable, Object o, i target, com.bumptech.glide.d.a_2 a, boolean b) {
        Drawable d = (Drawable) drawable;
        return false;
    }

    @Override
    public boolean a(@Nullable v e, Object o, i target, boolean b) {
        return false;
    }
}
