/*
 * A MediaController subclass that only passes the context and XML attributes to the platform
 * constructor.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class AlvilinMediaController extends MediaController {
    public AlvilinMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
