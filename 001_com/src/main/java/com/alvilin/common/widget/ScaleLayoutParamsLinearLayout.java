/*
 * Reads a scale mode from XML attributes and, once inflation finishes, rescales its children
 * through ViewScaler: horizontally for mode 1, vertically for mode 2, otherwise with
 * scaleChildren.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alvilin.ui.ViewScaler;

import com.alvilin.livevideo.R;

public class ScaleLayoutParamsLinearLayout extends LinearLayout {
    /**
     * Set only by loadAttributes; any value besides 1 and 2, including the default 0, selects
     * ViewScaler.scaleChildren.
     */
    private int scaleMode = 0;

    /**
     * No attributes are read here, so scaleMode stays 0 and the plain scaleChildren path is used.
     */
    public ScaleLayoutParamsLinearLayout(Context context) {
        super(context);
    }

    public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ScaleLayoutParamsLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    /**
     * Reads the scale mode from index 0 of R.styleable.LayoutParamsConfig, defaulting to 0, and recycles the
     * TypedArray right after the single read.
     */
    private void loadAttributes(Context ctx, AttributeSet attrs) {
        TypedArray tyArray = ctx.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        scaleMode = tyArray.getInt(0, 0);
        tyArray.recycle();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Scaling happens once, after the XML children are added; children added later in code are
        // not scaled by this layout.
        if (scaleMode == 1) {
            ViewScaler.scaleChildrenHorizontal(this);
        } else if (scaleMode == 2) {
            ViewScaler.scaleChildrenVertical(this);
        } else {
            ViewScaler.scaleChildren(this);
        }
    }
}
