/*
 * PageView subclass that only forwards the two inflation constructors and adds no behaviour of its
 * own.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

public class AlbumPageView extends PageView {

    public AlbumPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlbumPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
