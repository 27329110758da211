package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.display.scale.ScaleUtil;
import com.alvilin.ui.widget.ScaleTextView;

/**
 * Scales the compound drawables after the ScaleTextView constructor, so drawables set from XML attributes
 * are already present when scaled.
 */
public class ScaleDrawableTextView extends ScaleTextView {

    public ScaleDrawableTextView(Context context) {
        this(context, null);
    }

    public ScaleDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs once per instance, after super() has applied the XML attributes.
        ScaleUtil.scaleDrawables(this);
    }
    
}
