/*
 * Invisible view that can take focus and clicks and reports focus, click and pressed changes to
 * one StubListener instead of drawing anything.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StubView extends View {
    public interface StubListener {
        public void onFocusStateChanged(boolean hasFocus);
        public void onClick();
        public void onPressedChanged(boolean pressed);
    }

    private StubListener listener;

    public StubView(Context context) {
        this(context, null);
    }

    public StubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Empty, so neither background nor content is ever painted.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * The normal click handling runs first; the listener then hears onClick, and true is returned
     * even without a listener.
     */
    @Override
    public boolean performClick() {
        super.performClick();

        if (listener != null) {
            listener.onClick();
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (listener != null) {
            listener.onFocusStateChanged(gainFocus);
        }
    }

    /**
     * Called from setPressed; each pressed change goes to the listener.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (listener != null) {
            listener.onPressedChanged(pressed);
        }
    }


    /**
     * Package-private, so only this package can attach a listener; null stops the reports.
     */
    final void setListener(StubListener listener) {
        this.listener = listener;
    }
}
