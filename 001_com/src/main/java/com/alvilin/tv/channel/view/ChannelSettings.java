/*
 * A plain LinearLayout container for channel settings; it adds nothing beyond the two standard
 * inflation constructors.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChannelSettings extends LinearLayout {

    public ChannelSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelSettings(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
