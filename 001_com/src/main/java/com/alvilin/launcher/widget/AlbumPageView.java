/*
 * Adds no behaviour to PageView; both constructors hand the attributes and style straight to the
 * superclass.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AlbumPageView extends PageView {


    public AlbumPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
