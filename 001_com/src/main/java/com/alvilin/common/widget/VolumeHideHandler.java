package com.alvilin.common.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hides the volume bar when its delayed hide message (what 1) arrives. Holds the view weakly so
 * a pending message does not keep it alive.
 */
final class VolumeHideHandler extends Handler {

    private final WeakReference<VolumeViewVertical> viewRef;

    VolumeHideHandler(VolumeViewVertical view) {
        viewRef = new WeakReference<VolumeViewVertical>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        VolumeViewVertical view = viewRef.get();
        if (msg.what == 1 && view != null) {
            view.hide();
        }
    }
}
