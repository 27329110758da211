package com.alvilin.livevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.api.impl.types.Video;

import java.util.List;

/**
 * Page-view work of the program list, on the shared preload thread: 4097 reports the shown
 * recommendations (obj), 4098 reports a scrolled range and 4099 works out which part of a new
 * visible range (arg1 start, arg2 count) still needs reporting.
 */
class PreloadHandler extends Handler {

    final ProgramListActivity activity;

    PreloadHandler(ProgramListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 4097:
                    activity.collectRecommendPVEvent((List<Video>) msg.obj);
                    break;
                case 4098:
                    activity.collectPVEvent(msg);
                    break;
                case 4099:
                    activity.preProcessCollectPvEvent(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
