/*
 * Makes a top bar text view that registers itself as its own click listener once inflated and
 * finishes the hosting Activity when tapped.
 */
package com.alvilin.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.ui.widget.ScaleTextView;

public class CommonTopView extends ScaleTextView implements View.OnClickListener{

    public CommonTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTopView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When the view's context is not an Activity itself, such as a wrapping context, a tap
        // does nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

}
