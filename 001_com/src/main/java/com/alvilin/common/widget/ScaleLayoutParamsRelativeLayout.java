/*
 * RelativeLayout that picks a scale mode from XML and applies ViewScaler to its children once
 * inflation completes, using the same attribute index and mode values as the LinearLayout variant.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvilin.ui.ViewScaler;

import com.alvilin.livevideo.R;

public class ScaleLayoutParamsRelativeLayout extends RelativeLayout {
    /**
     * 1 means horizontal and 2 vertical; every other value, including 0 when the attribute is
     * absent, falls through to scaleChildren.
     */
    private int scaleMode = 0;

    /**
     * Code-only construction leaves scaleMode at 0.
     */
    public ScaleLayoutParamsRelativeLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ScaleLayoutParamsRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Called once per inflation, so children added afterwards are not rescaled here.
        if (scaleMode == 1) {
            ViewScaler.scaleChildrenHorizontal(this);
        } else if (scaleMode == 2) {
            ViewScaler.scaleChildrenVertical(this);
        } else {
            ViewScaler.scaleChildren(this);
        }
    }

    /**
     * Reads index 0 of R.styleable.LayoutParamsConfig, defaulting to 0, then recycles the TypedArray.
     */
    private void loadAttributes(Context ctx, AttributeSet attrs) {
        TypedArray tyArray = ctx.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        scaleMode = tyArray.getInt(0, 0);
        tyArray.recycle();
    }
}
