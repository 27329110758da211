package com.alvilin.launcher.newui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.newui.image.ImageLoadManager;

/**
 * Loads a cell's corner tag (superscript) image; a cell without one hides its tag view.
 */
public final class TagImageLoader {
    private TagImageLoader() {
    }

    public static void load(Context context, ImageView tagView, String url, ImageLoadManager loader) {
        if (TextUtils.isEmpty(url) || loader == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        loader.load(tagView, url, null);
    }
}
