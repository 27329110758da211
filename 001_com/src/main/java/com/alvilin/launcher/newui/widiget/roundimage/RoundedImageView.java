package com.alvilin.launcher.newui.widiget.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tile's image whose background (a colour drawable) follows the tile's focus.
 */
public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundWithColorDrawable(int drawable) {
        setBackgroundResource(drawable);
    }
}
