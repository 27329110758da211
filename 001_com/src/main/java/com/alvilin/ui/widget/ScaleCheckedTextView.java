/*
 * A CheckedTextView whose text size always goes through ScaleUtil's default scaling, with no style
 * attribute to choose another mode. Each constructor rescales the inflated size and hands the view
 * to ScaleUtil.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

@SuppressWarnings("unused")
public class ScaleCheckedTextView extends CheckedTextView {

    public ScaleCheckedTextView(Context context) {
        super(context, null, 0);
        scaleTextSize();
        scaleDrawable();
    }

    public ScaleCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        scaleTextSize();
        scaleDrawable();
    }

    public ScaleCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleTextSize();
        scaleDrawable();
    }

    private void scaleDrawable() {
        ScaleUtil.scaleDefault(this);
    }

    // 按缩放方式重新设置文字大小
    private void scaleTextSize() {
        // No unscaled size is stored, so this converts the pixel size currently shown.
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scaleDefault(size));
    }
}
