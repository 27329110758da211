/*
 * Container that finds its TimeDateView (date_time) after inflation and forwards starting and
 * stopping the clock to it. startClock and stopClock must come in pairs, because each registers or
 * unregisters the clock's tick receiver, and both need onFinishInflate to have run.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvilin.livevideo.R;

public class StatusBar extends RelativeLayout {
    private TimeDateView timeDateView;

    public StatusBar(Context context) {
        super(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeDateView = (TimeDateView) findViewById(R.id.date_time);
    }

    public final void startClock() {
        timeDateView.startTicking();
    }

    public final void stopClock() {
        timeDateView.stopTicking();
    }
}
