package com.alvilin.launcher.newui.border.scale;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view's layout width and height as properties "width" and "height", so an
 * ObjectAnimator can resize it.
 */
public class ScaleView {
    private View view;

    public ScaleView(View view) {
        this.view = view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getWidth() {
        return view.getLayoutParams().width;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public int getHeight() {
        return view.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
