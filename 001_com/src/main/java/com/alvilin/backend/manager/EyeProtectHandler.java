/*
 * Runs eye-protection messages on the manager's worker looper, turning each code into a call on
 * EyeProtectManager and recording enable and disable statistics before the matching change. It
 * reads and writes the manager's package-private state field and the static videoPausedOrStopped
 * flag to decide when a paused countdown resumes.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.LogUtil;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.eyeprotect.EyeProtectConfig;

class EyeProtectHandler extends Handler {
    final EyeProtectManager manager;

    EyeProtectHandler(EyeProtectManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.d(EyeProtectManager.TAG, "handleMessage, msg type: " + msg.what);
        switch (msg.what) {
            case EyeProtectManager.MSG_ENABLE_EYE_PROTECT:
                EyeProtectStatistics.statEnableTimes(manager.backendService);
                manager.enableEyeProtect();
                break;
            case EyeProtectManager.MSG_DISABLE_EYE_PROTECT:
                EyeProtectStatistics.statWatchDisable(manager.backendService);
                manager.disableEyeProtect();
                break;
            // A disable caused by locking is counted apart from a watch disable, but both end in
            // the same disableEyeProtect.
            case EyeProtectManager.MSG_DISABLE_EYE_PROTECT_AT_LOCK:
                EyeProtectStatistics.statLockDisable(manager.backendService);
                manager.disableEyeProtect();
                break;
            case EyeProtectManager.MSG_SAVE_PLAY_TIME:
                // obj carries a number of minutes as text; the manager falls back to its default
                // when it is empty or unparseable.
                manager.savePlayTime((String)msg.obj);
                break;
            case EyeProtectManager.MSG_SAVE_REST_TIME:
                manager.saveRestTime((String)msg.obj);
                break;
            case EyeProtectManager.MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP:
                manager.handleVideoPauseOrStop();
                break;
            case EyeProtectManager.MSG_EYE_PROTECT_VIDEO_LOADING:
                manager.handleVideoLoading();
                break;
            case EyeProtectManager.MSG_ON_COUNTING:
                // obj is the Long boxed by onCounting, unboxed here.
                manager.handleCounting((Long)msg.obj);
                break;
            case EyeProtectManager.MSG_ON_COUNT_DOWN_OVER:
                manager.handleCountDownOver();
                break;
            case EyeProtectManager.MSG_EYE_PROTECT_STOP_COUNTING:
                manager.stopCountDownWithRecordTime();
                break;
            case EyeProtectManager.MSG_EYE_PROTECT_START_COUNTING:
                // While disabled the start is ignored and state keeps its previous code.
                if (!EyeProtectConfig.isEnabled()) {
                    return;
                }
                // Only a start after pause, stop or loading restores the countdown; a repeated
                // start while already counting just keeps the state.
                if (manager.state == EyeProtectManager.MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP
                        || manager.state == EyeProtectManager.MSG_EYE_PROTECT_VIDEO_LOADING) {
                    manager.recoverCountDown();
                    EyeProtectManager.videoPausedOrStopped = false;
                    EyeProtectConfig.setVideoPaused(false);
                }
                manager.state = EyeProtectManager.MSG_EYE_PROTECT_START_COUNTING;
                break;
            // A back press at rest needs no work here and falls through to default.
            case EyeProtectManager.MSG_EYE_PROTECT_PRESS_BACK_AT_REST_STATE:
            default:
                break;
        }
    }
}
