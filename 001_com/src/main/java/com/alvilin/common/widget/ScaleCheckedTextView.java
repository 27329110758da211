/*
 * CheckedTextView whose text size and compound drawables are scaled by ViewScaler at construction.
 * Every later single-argument setTextSize call is scaled too.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import com.alvilin.ui.ViewScaler;

public class ScaleCheckedTextView extends CheckedTextView {
    public ScaleCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getTextSize returns pixels, and passing them through the override below scales the
        // inflated size.
        setTextSize(getTextSize());
        ViewScaler.scaleCompoundDrawables(this);
    }

    public ScaleCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleCheckedTextView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void setTextSize(float size) {
        // Treats the argument as pixels rather than the platform's scaled-pixel default; 20
        // becomes ViewScaler.scaleFloatPixels(20) px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewScaler.scaleFloatPixels(size));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

}
