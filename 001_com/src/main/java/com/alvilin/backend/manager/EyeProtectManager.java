/*
 * Drives an eye-protection cycle that alternates between a watchable and a resting state, each
 * timed by an EyeProtectCountDown. The persisted values (enabled flag, current state, limits,
 * start, pause and state-change times, remaining time) live in EyeProtectConfig, while this object
 * keeps the last playback message code in state and the shared videoPausedOrStopped flag. The
 * countdown reports ticks and its end through onCounting and onCountDownOver, which repost them to
 * the worker handler; EyeProtectHandler then calls the handle methods there, which update the
 * config, restart counting and broadcast to the registered remote callbacks. init or getHandler
 * must create the worker before messages are sent, and release stops its looper.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;

import app.time.TimeService;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.eyeprotect.EyeProtectConfig;
import com.alvilin.eyeprotect.entity.EyeProtectCountDown;

public class EyeProtectManager extends BaseManager implements EyeProtectCountDown.EyeProtectCountDownListener {

    static final String TAG = "EyeProtectManager";

    /**
     * Codes dispatched by EyeProtectHandler; the start, loading and pause-or-stop codes are also
     * stored in state.
     */
    static final int MSG_ON_COUNTING = 100;
    static final int MSG_ON_COUNT_DOWN_OVER = 101;
    static final int MSG_ENABLE_EYE_PROTECT = 256;
    static final int MSG_SAVE_PLAY_TIME = 257;
    static final int MSG_SAVE_REST_TIME = 258;
    static final int MSG_EYE_PROTECT_START_COUNTING = 260;
    static final int MSG_EYE_PROTECT_STOP_COUNTING = 261;
    static final int MSG_EYE_PROTECT_VIDEO_LOADING = 262;
    static final int MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP = 263;
    static final int MSG_EYE_PROTECT_PRESS_BACK_AT_REST_STATE = 264;
    static final int MSG_DISABLE_EYE_PROTECT = 1000;
    static final int MSG_DISABLE_EYE_PROTECT_AT_LOCK = 1001;

    /**
     * Values compared with EyeProtectConfig.getState(); moves between them go through
     * EyeProtectConfig.nextState.
     */
    static final int STATE_WATCHABLE = 1;
    static final int STATE_RESTING = 2;

    // last playback message code handled (start counting, loading, pause or stop)
    int state = MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP;
    /**
     * Static and shared with EyeProtectHandler; set by a pause, stop or
     * stopCountDownWithRecordTime, cleared by the handler when counting restarts after a pause or
     * loading.
     */
    static boolean videoPausedOrStopped = false;
    private EyeProtectCountDown countDown;
    /**
     * Session start copied from the config by startCountDown; while it is zero, disableEyeProtect
     * records no duration.
     */
    private long startTime = 0;
    /**
     * Each broadcast below pairs beginBroadcast with finishBroadcast and catches per callback, so
     * one failing client does not stop the others.
     */
    private RemoteCallbackList<EyeProtectCallback> callbacks;
    BackendService backendService;
    private Handler handler;

    public EyeProtectManager(BackendService backendService) {
        this.backendService = backendService;
        callbacks = new RemoteCallbackList<EyeProtectCallback>();
    }

    private EyeProtectCountDown getCountDown() {
        if (countDown == null) {
            countDown = new EyeProtectCountDown(this);
        }

        return countDown;
    }

    /**
     * Resets the config to a disabled, watchable state with no pause or state-change time, cancels
     * the countdown, records the session length if one was started, and sends onDisable to each
     * registered callback.
     */
    final void disableEyeProtect() {
        LogUtil.v(TAG, "DisableEyeProtect");
        state = MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP;
        EyeProtectConfig.setPauseTime(0L);
        EyeProtectConfig.setStateChangeTime(0L);
        EyeProtectConfig.setVideoPaused(false);
        EyeProtectConfig.setEnabled(false);
        EyeProtectConfig.setState(STATE_WATCHABLE);
        getCountDown().cancelCountDown();
        if (startTime != 0) {
            int currentState = EyeProtectConfig.getState();
            // The duration is clamped to the limit of the state read back: with a play limit of
            // 3,600,000 and 5,400,000 elapsed, 3,600,000 is recorded; a zero or negative duration
            // records nothing.
            long duration = TimeService.getTime() - startTime;
            long watchTimeLimit = EyeProtectConfig.getPlayTimeLimit();
            long restTimeLimit = EyeProtectConfig.getRestTimeLimit();
            LogUtil.d(TAG, "eyeProtect ---- statistics duration = " + duration);
            if (currentState == STATE_WATCHABLE && duration > 0) {
                duration = duration > watchTimeLimit ? watchTimeLimit : duration;
                EyeProtectStatistics.statWatchDuration(backendService, duration);
            } else if (currentState == STATE_RESTING && duration > 0) {
                duration = duration > restTimeLimit ? restTimeLimit : duration;
                EyeProtectStatistics.statLockDuration(backendService, duration);
            }
            // Clearing the persisted start makes the next startCountDown begin a new session at
            // the current time.
            EyeProtectConfig.setStartTime(0L);
        }

        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            EyeProtectCallback cb = callbacks.getBroadcastItem(i);
            if (cb != null) {
                try {
                    cb.onDisable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        callbacks.finishBroadcast();
    }

    final void enableEyeProtect() {
        LogUtil.v(TAG, "EnableEyeProtect");
        EyeProtectConfig.setEnabled(true);
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            EyeProtectCallback cb = callbacks.getBroadcastItem(i);
            if (cb != null) {
                try {
                    cb.onStart2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Ends one phase. While playing and enabled it advances the state, starts the next countdown
     * with notification and tells callbacks the new state and length. While paused it starts
     * nothing: it advances the state, stamps the change time and sets the remaining time to the
     * full limit of the new state, so recoverCountDown resumes from there.
     */
    final void handleCountDownOver() {
        int currentState = EyeProtectConfig.getState();
        if (!videoPausedOrStopped) {
            LogUtil.d(TAG, "handleOnCountDownOver");
            if (EyeProtectConfig.isEnabled()) {
                currentState = EyeProtectConfig.nextState(currentState);
                long newCountDownTime = startCountDown(currentState, true);

                LogUtil.d(TAG, "change state. new state is: " + currentState
                        + ". new count down time is : " + newCountDownTime);
                notifyLockWindow(currentState, newCountDownTime);
            }
        } else {
            LogUtil.d(TAG,
                    "handleOnCountDownOver: video is pause or stop, cancelCountDown");
            getCountDown().cancelCountDown();
            currentState = EyeProtectConfig.nextState(currentState);
            EyeProtectConfig.setStateChangeTime(TimeService.getTime());
            if (currentState == STATE_RESTING) {
                EyeProtectConfig.setRemainingTime(EyeProtectConfig.getRestTimeLimit());
            } else {
                EyeProtectConfig.setRemainingTime(EyeProtectConfig.getPlayTimeLimit());
            }
        }

        // A lock is counted whenever the resulting state is resting, including the disabled case
        // where the state was not advanced.
        if (currentState == STATE_RESTING) {
            EyeProtectStatistics.statLockTimes(backendService);
        }
    }

    /**
     * Loading cancels the countdown but sets neither the pause flag nor a pause time.
     */
    final void handleVideoLoading() {
        LogUtil.d(TAG, "handleVideoLoading");
        getCountDown().cancelCountDown();
        state = MSG_EYE_PROTECT_VIDEO_LOADING;
    }

    final void handleVideoPauseOrStop() {
        LogUtil.d(TAG, "handleVideoPauseOrStop");
        getCountDown().cancelCountDown();
        videoPausedOrStopped = true;
        EyeProtectConfig.setVideoPaused(true);
        // Right after loading, or while disabled, the earlier pause time is left as it was.
        if (EyeProtectConfig.isEnabled() && state != MSG_EYE_PROTECT_VIDEO_LOADING) {
            EyeProtectConfig.setPauseTime(TimeService.getTime());
        }
        state = MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP;
    }

    /**
     * Unlike handleVideoPauseOrStop, this stamps the pause time whenever enabled, whatever the
     * previous playback state.
     */
    final void stopCountDownWithRecordTime() {
        LogUtil.v(TAG, "eyeProtect ---- stopCountDownWithRecordTime");
        videoPausedOrStopped = true;
        EyeProtectConfig.setVideoPaused(true);
        state = MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP;
        getCountDown().cancelCountDown();
        if (EyeProtectConfig.isEnabled()) {
            EyeProtectConfig.setPauseTime(TimeService.getTime());
        }
    }

    /**
     * Resumes after a pause or loading. hasRestEnough runs before the enabled check, so in the
     * resting state it updates the remaining time even when disabled. If resting and rested
     * enough, the state advances with a fresh change time; hasRestEnough is then passed as
     * withNotify to startCountDown.
     */
    final void recoverCountDown() {
        LogUtil.v(TAG, "eyeProtect ---- recoveryCountDown");
        boolean isEnabled = EyeProtectConfig.isEnabled();
        int currentState = EyeProtectConfig.getState();
        boolean hasRestEnough = hasRestEnough(currentState);
        LogUtil.v(TAG, "eyeProtect ---- hasRestEnough: " + hasRestEnough
                + ", isVideoPauseOrStop=" + videoPausedOrStopped + ", currentstate=" + currentState);
        if (!isEnabled) {
            return;
        }

        if (hasRestEnough && currentState == STATE_RESTING) {
            LogUtil.v(TAG,
                    "eyeProtect ---- press back at rest state. If rest enough, then change state to watchable");
            currentState = EyeProtectConfig.nextState(currentState);
            EyeProtectConfig.setStateChangeTime(TimeService.getTime());
        }

        long newCountDownTime = startCountDown(currentState, hasRestEnough);
        notifyLockWindow(currentState, newCountDownTime);
    }

    /**
     * Called by the countdown; reposting to the worker handler runs handleCountDownOver on the
     * same thread as the other eye-protection messages.
     */
    @Override
    public void onCountDownOver() {
        LogUtil.d(TAG, "onCountDownOver");
        handler.sendEmptyMessage(MSG_ON_COUNT_DOWN_OVER);
    }

    @Override
    public void onCounting(long remainingTime) {
        LogUtil.d(TAG, "onCounting, time:" + remainingTime);
        // The long is boxed into a Long in obj for handleCounting.
        Message msg = Message.obtain(handler, MSG_ON_COUNTING);
        msg.obj = remainingTime;
        handler.sendMessage(msg);
    }

    /**
     * In the watchable state rest counts only while paused and only when the last state change is
     * not after the pause time: rest is now minus pause time, and a change time equal to the pause
     * time returns true at once. In the resting state rest is now minus change time, and the
     * remaining time is stored as limit minus rest, which may go negative. Example: limit 600,000,
     * resting since 1,000,000, now 1,700,000 gives rest 700,000, remaining -100,000, result true;
     * rest equal to the limit gives false.
     */
    private boolean hasRestEnough(int currState) {
        long restTimeLimit = EyeProtectConfig.getRestTimeLimit();
        long startTime = EyeProtectConfig.getStateChangeTime();
        long endCountTime = EyeProtectConfig.getPauseTime();
        long currentTime = TimeService.getTime();
        boolean isPaused = EyeProtectConfig.isVideoPaused();
        long restTime = 0;
        if (currState == STATE_WATCHABLE && startTime <= endCountTime) {
            if (startTime >= endCountTime) {
                return true;
            }

            if (isPaused) {
                restTime = currentTime - endCountTime;
            }
        }

        if (currState == STATE_RESTING) {
            restTime = currentTime - startTime;
            long remind = restTimeLimit - restTime;
            EyeProtectConfig.setRemainingTime(remind);
        }

        LogUtil.v(TAG,
                "eyeProtect ---- restTimeLimit = " + restTimeLimit);
        LogUtil.v(TAG,
                "eyeProtect ---- currState = " + currState + " has rest time = " + restTime);
        return !(restTime <= restTimeLimit);
    }

    /**
     * Only the argument 3 selects the play limit; every other value, including STATE_WATCHABLE and
     * STATE_RESTING, gives the rest limit.
     */
    public long getTimeLimit(int state) {
        if (state == 3) {
            return EyeProtectConfig.getPlayTimeLimit();
        }

        return EyeProtectConfig.getRestTimeLimit();
    }

    @Override
    protected Handler getHandler() {
        // Creates the worker thread lazily; init creates one unconditionally and replaces the
        // handler.
        if (handler == null) {
            LogUtil.d(TAG, "createTaskHandler");
            HandlerThread taskThread = new HandlerThread("workThread");
            taskThread.start();
            handler = new EyeProtectHandler(this, taskThread.getLooper());
        }

        return handler;
    }

    public int getState() {
        return EyeProtectConfig.getState();
    }

    public boolean isEnabled() {
        return EyeProtectConfig.isEnabled();
    }

    public boolean hasRestEnoughNow() {
        int currState = getState();
        return hasRestEnough(currState);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public void unregisterCallback(EyeProtectCallback cb) {
        if (cb == null) {
            return;
        }

        LogUtil.d(TAG,
                "unRegisterEyeProtectCallback at backend, obj is " + cb.hashCode());
        callbacks.unregister(cb);
    }

    @Override
    protected void init() {
        LogUtil.d(TAG, "createTaskHandler");

        HandlerThread taskThread = new HandlerThread("workThread");
        taskThread.start();
        handler = new EyeProtectHandler(this, taskThread.getLooper());
    }

    public void registerCallback(EyeProtectCallback cb) {
        if (cb == null) {
            return;
        }

        LogUtil.d(TAG,
                "registerEyeProtectCallbadk at backend, obj is " + cb.hashCode());
        callbacks.register(cb);
    }

    /**
     * The remaining time is stored on every tick, but callbacks get onTimedReset only while
     * enabled and not paused or stopped.
     */
    void handleCounting(long remainingTime) {
        LogUtil.d(TAG, "handleOnCounting");
        int state = EyeProtectConfig.getState();
        EyeProtectConfig.setRemainingTime(remainingTime);
        if (EyeProtectConfig.isEnabled()) {
            LogUtil.d(TAG, "notifyUICounting, isVideoPauseOrStop="
                    + videoPausedOrStopped + "current state is:" + state);
            if (!videoPausedOrStopped) {
                int n = callbacks.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    EyeProtectCallback cb = callbacks.getBroadcastItem(i);
                    if (cb != null) {
                        try {
                            cb.onTimedReset(state, remainingTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * id is a number of minutes as text; empty or unparseable text keeps the default of 10, and
     * the result is stored in milliseconds, so "15" becomes 900,000.
     */
    void saveRestTime(String id) {
        // minutes
        long time = 10;
        if (!StringUtil.isEmpty(id)) {
            try {
                time = Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        time *= 60 * 1000;
        LogUtil.d(TAG, "handleSaveRestTime, time: " + time);

        EyeProtectConfig.setRestTimeLimit(time);
    }

    @Override
    protected void release() {
        LogUtil.d(TAG, "destroyTaskHandler");
        // Removes pending work and quits the worker looper; the handler field keeps the stopped
        // handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }

    }

    /**
     * Same parsing as saveRestTime with a default of 60 minutes: "45" becomes 2,700,000 and "abc"
     * becomes 3,600,000.
     */
    void savePlayTime(String id) {
        // minutes
        long time = 60;
        if (!StringUtil.isEmpty(id)) {
            try {
                time = Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        time *= 60 * 1000;
        LogUtil.d(TAG, "handleSavePlayTime, time: " + time);
        EyeProtectConfig.setPlayTimeLimit(time);
    }

    /**
     * Reuses the persisted session start or begins one now, and persists it so disableEyeProtect
     * can measure the session. With withNotify the state change time is stamped now and, in the
     * watchable state, callbacks get onEnable. Returns the countdown length taken from the config.
     */
    private long startCountDown(int currState, boolean withNotify) {
        LogUtil.v(TAG,
                "eyeProtect ---- startCountDown. Current state:" + currState);

        startTime = EyeProtectConfig.getStartTime();
        startTime = startTime == 0 ? TimeService.getTime() : startTime;
        EyeProtectConfig.setStartTime(startTime);
        long time = EyeProtectConfig.getCountDownTime(currState, withNotify);

        LogUtil.v(TAG, "eyeProtect ---- totalCountDownTime:" + time);
        if (withNotify) {
            EyeProtectConfig.setStateChangeTime(TimeService.getTime());
        }
        getCountDown().countDown(time);
        if (withNotify && currState == STATE_WATCHABLE) {
            LogUtil.d(TAG, "notifyUINewCount: currentState=");
            int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                EyeProtectCallback cb = callbacks.getBroadcastItem(i);
                if (cb != null) {
                    try {
                        cb.onEnable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            callbacks.finishBroadcast();
        }

        return time;
    }

    @Override
    protected String getMessageName(int msg) {
        switch (msg) {
            case MSG_ENABLE_EYE_PROTECT:
                return "MSG_ENABLE_EYE_PROTECT";

            case MSG_DISABLE_EYE_PROTECT:
                return "MSG_DISABLE_EYE_PROTECT";

            case MSG_SAVE_PLAY_TIME:
                return "MSG_SAVE_PLAY_TIME";

            case MSG_SAVE_REST_TIME:
                return "MSG_SAVE_REST_TIME";

            case MSG_ON_COUNTING:
                return "MSG_ON_COUNTING";

            case MSG_ON_COUNT_DOWN_OVER:
                return "MSG_ON_COUNT_DOWN_OVER";

            case MSG_EYE_PROTECT_PRESS_BACK_AT_REST_STATE:
                return "MSG_EYE_PROTECT_PRESS_BACK_AT_REST_STATE";

            case MSG_EYE_PROTECT_STOP_COUNTING:
                return "MSG_EYE_PROTECT_STOP_COUNTING";

            case MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP:
                return "MSG_EYE_PROTECT_VIDEO_PAUSE_OR_STOP";

            case MSG_EYE_PROTECT_START_COUNTING:
                return "MSG_EYE_PROTECT_START_COUNTING";

            default:
                return "UNKOWN_MSG";
        }
    }

    /**
     * id travels in obj for the save messages; the message targets the current handler and goes
     * through the inherited sendMessageDelayed with no delay.
     */
    public void sendMessage(int what, String id) {
        Message msg = Message.obtain(handler, what);
        msg.obj = id;
        sendMessageDelayed(msg, 0);
    }

    /**
     * Tells each callback the new state and the length of the countdown just started.
     */
    private void notifyLockWindow(int currentState, long newCountDownTime) {
        LogUtil.d(TAG, "notifyUIHandleLockWindow: currentState=" + currentState);
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            EyeProtectCallback cb = callbacks.getBroadcastItem(i);
            if (cb != null) {
                try {
                    cb.onTimedChange(currentState, newCountDownTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        callbacks.finishBroadcast();
    }

}
