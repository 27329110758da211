/*
 * Maps voice-control broadcasts to calls on one listener, choosing the call by the int extra
 * "intent.extra.operation" and reading a time or episode extra where the operation needs one. With
 * no listener set a broadcast is only logged, and unknown operations are ignored.
 */
package com.alvilin.livevideo.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;

public class VoiceControlPlayReceiver extends BroadcastReceiver
{
    /**
     * One callback per mapped operation; each is called on the thread that runs onReceive.
     */
    public interface VoiceControlListener
    {
        public void onVoicePlayOrPause(boolean play);
        public void onVoiceEpisodeSwitch(boolean next, int indexOfOne);
        public void onVoiceChangeProgressTime(int delta, int timeInSecond);
    }

    private VoiceControlListener listener;
    public void setListener(VoiceControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read once, so a clearListener during the call cannot lead to a call on
        // null.
        final VoiceControlListener l = listener;
        if (l == null) {
            LogUtil.d("VoiceControlPlayReceiver", "VoiceControlPlayReceiver get no listener");
            return;
        }

        int msg = SystemUtil.getIntExtra(intent, "intent.extra.operation");
        LogUtil.d("VoiceControlPlayReceiver", "VoiceControlPlayReceiver get msg:" + msg);
        int step;
        switch (msg) {
            case 6:
                l.onVoicePlayOrPause(true);
                break;
            case 5:
                l.onVoicePlayOrPause(false);
                break;
            // Operations 1 and 2 need a positive "intent.extra.time"; 1 keeps its sign and 2
            // negates it (30 becomes -30), and both are sent with first argument 1. A missing
            // extra reads as -1 and sends nothing.
            case 1:
            case 2:
                step = SystemUtil.getIntExtra(intent, "intent.extra.time", -1);
                if (step > 0) {
                    if (msg != 1) {
                        step = -step;
                    }
                    l.onVoiceChangeProgressTime(1, step);
                }
                break;
            // Operations 3 and 4 pass the time unchanged with first argument 2; a missing or
            // non-positive time sends nothing.
            case 3:
            case 4:
                int time = SystemUtil.getIntExtra(intent, "intent.extra.time", -1);
                if (time > 0) {
                    l.onVoiceChangeProgressTime(2, time);
                }
                break;
            case 7:
                l.onVoiceEpisodeSwitch(true, 1);
                break;
            case 8:
                l.onVoiceEpisodeSwitch(true, -1);
                break;
            case 9:
                // The episode extra, read with default 0, is shifted down by one: 3 becomes 2, and
                // a missing extra becomes -1.
                step = SystemUtil.getIntExtra(intent, "intent.extra.episode", 0);
                l.onVoiceEpisodeSwitch(false, step - 1); // 1-offset
                break;
            default:
                break;
        }
    }

    /**
     * After this, broadcasts are only logged.
     */
    public void clearListener() {
        listener = null;
    }
}
