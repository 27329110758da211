/*
 * Frame layout that, once inflated, hands itself to IntentLauncher as the background view for its
 * context. The three constructors only forward to FrameLayout.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvilin.launcher.helper.IntentLauncher;

public class BackgroundView extends FrameLayout {

    public BackgroundView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after inflation has added this view's children, so IntentLauncher receives a fully
        // built view.
        super.onFinishInflate();
        IntentLauncher.setBackgroundView(getContext(), this);
    }
}
