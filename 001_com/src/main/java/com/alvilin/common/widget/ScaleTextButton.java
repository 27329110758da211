/*
 * Button that scales its starting text size, and any size set through setTextSize(float), with
 * ViewScaler.scaleFloatPixels, applying the result in pixels.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.alvilin.ui.ViewScaler;

public class ScaleTextButton extends Button {

    public ScaleTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyScaledTextSize();
    }


    public ScaleTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledTextSize();
    }

    public ScaleTextButton(Context context) {
        super(context);
        applyScaledTextSize();
    }
    
    private void applyScaledTextSize() {
        // getTextSize already returns pixels, so the initial size is scaled once here through the
        // override below.
        final float currentTextSize = getTextSize();
        setTextSize(currentTextSize);
    }

    /**
     * Only this one-argument form is scaled; calls that pass an explicit unit bypass it.
     */
    @Override
    public void setTextSize(float size) {
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewScaler.scaleFloatPixels(size));
    }
}
