/*
 * Image view that fixes its shape mode in every constructor and otherwise leaves drawing to
 * ShapedImageView.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 将View内容绘制为圆形形状.
 */
public class RecycleSafeCircleImageView extends ShapedImageView {

    @SuppressWarnings("unused")
    private static final String TAG = "RecycleSafeCircleImageView";

    public RecycleSafeCircleImageView(Context context) {
        super(context);
        setup();
    }

    public RecycleSafeCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RecycleSafeCircleImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Each constructor runs this after its super call, so this fixed mode replaces any mode the
     * parent constructor set.
     */
    private void setup() {
        // The super call uses ShapedImageView's setter even if a subclass overrides setShapeMode.
        super.setShapeMode(2);
    }

    /**
     * Only delegates, so drawing is entirely ShapedImageView's.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
