package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvilin.launcher.view.TimeDateView;
import com.alvilin.livevideo.R;

public class StatusBar extends RelativeLayout {

    private TimeDateView timeDateView;

    public StatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeDateView = (TimeDateView) findViewById(R.id.date_time);
    }

    /**
     * timeDateView is set in onFinishInflate, so this needs an inflated view. Each onResume must
     * be paired with one onPause because the receiver is registered on the context.
     */
    public final void onResume() {
        timeDateView.startTicking();
    }

    public final void onPause() {
        timeDateView.stopTicking();
    }
}
