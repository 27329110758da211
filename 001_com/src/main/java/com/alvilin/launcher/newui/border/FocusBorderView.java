package com.alvilin.launcher.newui.border;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.launcher.newui.border.animation.BorderAnimator;

/**
 * The focus frame that moves over a screen's focused item. Its effect bridge moves, sizes and
 * draws it.
 */
public class FocusBorderView extends View {
    private BorderAnimator effectBridge;

    public FocusBorderView(Context context) {
        super(context);
    }

    public FocusBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEffectBridge(BorderAnimator bridge) {
        effectBridge = bridge;
        if (bridge != null) {
            bridge.setFocusBorderView(this);
            bridge.onAttachBorderView(this);
        }
        invalidate();
    }

    public BorderAnimator getEffectBridge() {
        return effectBridge;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effectBridge != null) {
            effectBridge.draw(canvas);
        }
    }
}
