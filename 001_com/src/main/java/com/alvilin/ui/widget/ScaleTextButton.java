/*
 * A Button that rescales only its text. Every setTextSize(float) call, including the one each
 * constructor makes with the inflated pixel size, goes through ScaleUtil's default scaling and is
 * applied in pixels. Padding, margins and drawables are left unchanged.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ScaleTextButton extends Button {

    public ScaleTextButton(Context context) {
        super(context);
        scaleTextSize();
    }

    public ScaleTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleTextSize();
    }

    public ScaleTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleTextSize();
    }

    // 按缩放方式重新设置文字大小
    private void scaleTextSize() {
        // getTextSize returns pixels, and no earlier size is stored, so the size on screen is what
        // gets converted.
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scaleDefault(size));
    }
}
