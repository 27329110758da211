package com.alvilin.launcher.newui.border.animation;

import android.graphics.Canvas;
import android.view.View;

import com.alvilin.launcher.newui.border.FocusBorderView;

/**
 * Effect bridge of a FocusBorderView: the view hands itself over on attach and lets the bridge
 * draw over it. scaleFocus and scaleNormal are what screens call on a focus change.
 */
public abstract class BorderAnimator {

    public abstract boolean draw(Canvas canvas);

    public abstract void onFocusGained(View view, float scaleX, float scaleY);

    public abstract void onFocusLost(View view, float scaleX, float scaleY);

    public abstract void setFocusBorderView(FocusBorderView borderView);

    public abstract void setBorderColor(int color);

    public abstract void onAttachBorderView(FocusBorderView focusBorderView);

    public void scaleFocus(View view, float scaleX, float scaleY) {
        onFocusGained(view, scaleX, scaleY);
    }

    public void scaleNormal(View view, float scaleX, float scaleY) {
        onFocusLost(view, scaleX, scaleY);
    }
}
