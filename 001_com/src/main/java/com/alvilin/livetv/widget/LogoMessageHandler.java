package com.alvilin.livetv.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows (message 1) and hides (message 2) the channel logo over a LiveTvVideoView on the UI thread.
 */
class LogoMessageHandler extends Handler {
    final LiveTvVideoView view;

    LogoMessageHandler(LiveTvVideoView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // -1 sizes: the logo is placed against the surface, or the screen when none is set
                view.setLogo(-1, -1);
                break;
            case 2:
                view.hideLogo();
                break;
            default:
                break;
        }
    }
}
