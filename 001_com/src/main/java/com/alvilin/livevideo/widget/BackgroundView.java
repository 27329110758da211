/*
 * An ImageView that adds no drawing of its own: the constructors pass straight through, and the
 * only extra step is a debug log line once inflation finishes.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * <p> 背景 View </p>
 * 
 */
public class BackgroundView extends ImageView {
    
    private static final String TAG = "BackgroundView";

    public BackgroundView(Context context) {
        super(context);
     }
    
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Nothing but the log happens here, whatever the message text says.
        Log.d(TAG, "refreshLastBackground");
    }
}
