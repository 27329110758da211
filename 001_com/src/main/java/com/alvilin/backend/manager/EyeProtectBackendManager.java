/*
 * Eye-protection timer that alternates a persisted watch state and rest state, counts each phase
 * down with EyeProtectCountDown and reports ticks, phase changes and exits to registered
 * EyeProtectCallback listeners. createHandler starts two HandlerThreads: the work handler runs
 * enable, disable, QR code and play start/stop messages, and hands QR code fetches to the http
 * handler, which gets the ticket from the network or storage and sets isQrcodeReady. All timing
 * state lives under SerializeUtils keys, so a restart resumes where counting stopped, and start
 * re-posts MSG_START_PLAY when the counting flag was left on. A push ticket for EYE_PROTECT turns
 * the feature off through stopEyeProtect.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.BackendManager;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.backend.ListenerList;
import com.alvilin.backend.PushMessageCallback;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.parser.JsonDataParser;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.eyeprotect.EyeProtectParams;
import com.alvilin.eyeprotect.support.EyeProtectCountDown;
import com.alvilin.eyeprotect.support.TicketResponse;

public final class EyeProtectBackendManager extends BackendManager implements EyeProtectCountDown.TickListener {

    public static final int MSG_ENABLE_EYE_PROTECT = 256;
    public static final int MSG_DISABLE_EYE_PROTECT = 257;
    public static final int MSG_GET_QRCODE = 258;
    public static final int MSG_USE_QRCODE = 259;
    public static final int MSG_START_PLAY = 261;
    public static final int MSG_STOP_PLAY = 262;

    private static final String TAG = "EyeProtectBackendManager";
    private static final int STATE_WATCH = 1;
    private static final int STATE_REST = 2;
    private Handler workHandler;
    private Handler httpHandler;
    private BackendService service;
    private boolean serviceReady = false;
    /**
     * Static, so the count is shared by every instance; each unready MSG_GET_QRCODE pass adds one,
     * and MSG_USE_QRCODE resets it to zero before scheduling.
     */
    private static int sRetryCount = 0;
    /**
     * Written on the http thread; read on the work thread and in onFinish.
     */
    private boolean isQrcodeReady = false;

    private String qrcode;

    private EyeProtectCountDown countDown;
    /**
     * When false, ticks, count changes and start notices are kept from listeners; it turns false
     * once the stored lock counter exceeds the show-times parameter.
     */
    private boolean isWithinLimit = true;

    // last handled play message: MSG_START_PLAY or MSG_STOP_PLAY
    private int state = MSG_STOP_PLAY;
    /**
     * Start time of the counted phase, loaded from storage in startCountDown; reportStatistics
     * measures elapsed time from it.
     */
    private long countStartTime = 0;
    private ListenerList listeners = new ListenerList();

    private PushMessageCallback.Stub callback = new PushMessageCallback.Stub() {

        @Override
        public void onPushMessage(String msg) throws RemoteException {
            LogUtil.v(TAG, "eyeProtect ---- mMessageCallback receive msg = " + msg);
            TicketResponse tickResponse = (TicketResponse) new JsonDataParser(TicketResponse.class).parseData(msg);
            // Only a parsed ticket whose service id is EYE_PROTECT stops the feature; a null parse
            // result or another service id is ignored.
            if (tickResponse != null && StringUtil.isEquals(tickResponse.getServiceId(), "EYE_PROTECT")) {
                stopEyeProtect();
            }
        }

        @Override
        public void onPushConnected() throws RemoteException {
            // Together with isQrcodeReady, this decides in onFinish whether a finished watch phase
            // lowers or raises the lock counter.
            serviceReady = true;
        }

        @Override
        public void onPushClear() throws RemoteException {
            serviceReady = false;
        }

        @Override
        public void onPushCode(int code, String column) throws RemoteException {

        }

    };

    public EyeProtectBackendManager(BackendService server) {
        service = server;
    }

    @Override
    public void start() {
        super.start();
        service.addChannelFilter("eye_protect", callback);
        // If the stored counting flag was left true, a start-play message runs the resume logic in
        // MSG_START_PLAY.
        if (SerializeUtils.getDefaultInstance().readBoolean("eyeProtectIsCounting", false)) {
            postMessage(MSG_START_PLAY, 0);
        }
    }

    @Override
    public void stop() {
        super.stop();
        service.hasChannel("eye_protect");
    }

    @Override
    protected void createHandler() {
        // Every message on the work handler runs in post order on one thread, so the play-state
        // transitions below never interleave.
        HandlerThread thread = new HandlerThread("workThread");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ENABLE_EYE_PROTECT:
                    SerializeUtils.getDefaultInstance().writeBoolean("eyeProtectStatus", true);

                    EyeProtectStatistics.statEnableTimes(service);
                    for (IInterface listener : listeners.snapshot()) {
                        try {
                            ((EyeProtectCallback) listener).onStart2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    long enableTime = SystemUtil.currentTimeMillis();
                    // A negative clock value is stored as 0.
                    enableTime = enableTime < 0 ? 0 : enableTime;
                    SerializeUtils.getDefaultInstance().writeLong("eyeProtectEnableTime", enableTime);
                    break;
                case MSG_DISABLE_EYE_PROTECT:
                    SerializeUtils.getDefaultInstance().writeBoolean("eyeProtectStatus", false);
                    break;
                case MSG_GET_QRCODE:
                    // The fetch runs on the http thread, so the readiness checked next is the one
                    // left by an earlier fetch; an unready result schedules another pass.
                    if (httpHandler != null) {
                        httpHandler.sendEmptyMessage(MSG_GET_QRCODE);
                    }
                    
                    if (!isQrcodeReady) {
                        LogUtil.v(TAG, "eyeProtect ---- qrcode sRetryCount = " + sRetryCount);

                        int retryTimes = (int) EyeProtectParams.getLongParam("qrcode_retry_times", 5L);
                        int retryAfterSeconds = 0;
                        if (sRetryCount < retryTimes) {
                            // Backoff doubles from 5 seconds: counts 0 to 4 give 5, 10, 20, 40 and
                            // 80 seconds with the default of five retries. Once the count reaches
                            // the limit, the delay is 0 and no further pass is posted.
                            retryAfterSeconds = (int) (5.0 * Math.pow(2d, sRetryCount));
                        }
                        sRetryCount++;
                        if (isQrcodeReady) {
                            sRetryCount = 0;
                        }

                        LogUtil.v(TAG, "eyeProtect ---- retry after seconds = " + retryAfterSeconds);
                        long delay = retryAfterSeconds * 1000;
                        if (delay > 0) {
                            postMessage(MSG_GET_QRCODE, (int) delay);
                        }
                    } else {
                        for (IInterface listener : listeners.snapshot()) {
                            try {
                                LogUtil.v(TAG, "eyeProtect ---- UI get qrcode = " + qrcode);
                                ((EyeProtectCallback) listener).onStateChanged(isQrcodeReady, qrcode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Version 1 tells the http handler that a code has been stored, so later
                        // fetches check its expiry instead of always going to the network.
                        SerializeUtils.getDefaultInstance().writeInt("eyeProtectQrcodeVersion", 1);
                    }
                    break;
                case MSG_USE_QRCODE:
                    for (IInterface listener : listeners.snapshot()) {
                        try {
                            LogUtil.v(TAG, "eyeProtect ---- UI get qrcode = " + qrcode);
                            ((EyeProtectCallback) listener).onStateChanged(isQrcodeReady, qrcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The counter restarts at zero, so the first retry after this message waits 5
                    // seconds when the retry limit is above zero.
                    if (!isQrcodeReady) {
                        sRetryCount = 0;
                        LogUtil.v(TAG, "eyeProtect ---- qrcode sRetryCount = " + sRetryCount);

                        int retryTimes = (int) EyeProtectParams.getLongParam("qrcode_retry_times", 5L);
                        int retryAfterSeconds = 0;
                        if (sRetryCount < retryTimes) {
                            retryAfterSeconds = (int) (5.0 * Math.pow(2d, sRetryCount));
                        }
                        sRetryCount++;
                        if (isQrcodeReady) {
                            sRetryCount = 0;
                        }

                        LogUtil.v(TAG, "eyeProtect ---- retry after seconds = " + retryAfterSeconds);
                        long delay = retryAfterSeconds * 1000;
                        if (delay > 0) {
                            postMessage(MSG_GET_QRCODE, (int) delay);
                        }
                    }
                    break;
                case MSG_START_PLAY:
                    // Counting resumes only on a transition from stopped; a repeated start while
                    // already playing changes nothing.
                    if (state == MSG_STOP_PLAY) {
                        boolean enabled = EyeProtectBackendManager.isEnabled();
                        int curState = getState();
                        long totalTime = EyeProtectParams.getRestTime();
                        long startTime = SerializeUtils.getDefaultInstance().readLong("eyeProtectStateStartTime", 0);
                        long stopPlayTime = SerializeUtils.getDefaultInstance().readLong("eyeProtectStopPlayTime", 0);
                        long currentTime = SystemUtil.currentTimeMillis();
                        long hasRestTime = 0;
                        if (curState == STATE_WATCH) {
                            // In watch state, rest is the time since playback stopped, or 0 if the
                            // watch phase began after the last stop.
                            hasRestTime = startTime > stopPlayTime ? 0 : currentTime - stopPlayTime;
                        } if (curState == STATE_REST) {
                            // In rest state, rest is the time since the phase began, and the
                            // remainder is saved; e.g. a 600000 ms rest limit with 200000 elapsed
                            // stores 400000.
                            hasRestTime = currentTime - startTime;
                            saveCountTime(totalTime - hasRestTime);
                        }
                        LogUtil.v(TAG, "eyeProtect ---- restTimeLimit = " + totalTime);
                        LogUtil.v(TAG, "eyeProtect ---- currState = " + curState + " has rest time = " + hasRestTime);
                        // Being away longer than the rest limit ends the cycle: a rest phase
                        // switches to watch, the phase start is reset, and the countdown starts a
                        // full duration instead of the saved remainder.
                        boolean isRestTimeout = hasRestTime > totalTime;
                        if (enabled) {
                            // Recomputed on every resume, so a lock counter lowered elsewhere lets
                            // notifications through again.
                            isWithinLimit = getLockTimesOnError() <= EyeProtectParams.getShowTimes();
                            if (isRestTimeout) {
                                if (curState == STATE_REST) {
                                    curState = updateState(curState);
                                }
                                saveStateStartTime(SystemUtil.currentTimeMillis());
                            }
                            long countTime = startCountDown(curState, isRestTimeout);
                            notifyCountDown(curState, countTime);
                        }
                    }
                    // Set even when the feature is disabled, so a later stop message still sees a
                    // started state.
                    state = MSG_START_PLAY;
                    break;
                case MSG_STOP_PLAY:
                    // Only a started state is stopped; the stop time recorded here is what the
                    // next start measures rest from.
                    if (state == MSG_START_PLAY) {
                        LogUtil.v(TAG, "eyeProtect ---- stopCountDownWithRecordTime");
                        getCountDown().stop();
                        saveIsCounting(false);
                        boolean enabled = EyeProtectBackendManager.isEnabled();
                        if (enabled) {
                            saveStopPlayTime(SystemUtil.currentTimeMillis());
                            reportStatistics();
                        }
                    }
                    state = MSG_STOP_PLAY;
                    break;
                default:
                    break;
                }
            }
        };

        thread = new HandlerThread("httpThread");
        thread.start();
        httpHandler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_GET_QRCODE:
                    long currentTime = SystemUtil.currentTimeMillis();
                    // Expired when no code was ever stored, otherwise unless now is before the
                    // stored expiry and within the stored interval of it; e.g. expiry 1000000 with
                    // interval 60000 is valid only from 940001 to 999999.
                    boolean isExpires = SerializeUtils.getDefaultInstance().readInt("eyeProtectQrcodeVersion", 0) <= 0
                            ? true : (currentTime - SerializeUtils.getDefaultInstance().readLong("eyeProtectQrcodeExpiresTime", 0)) < 0
                                    && Math.abs(currentTime - SerializeUtils.getDefaultInstance().readLong(
                                            "eyeProtectQrcodeExpiresTime", 0)) < SerializeUtils.getDefaultInstance().readLong(
                                            "eyeProtectQrcodeExpiresInterval", 0) ? false : true;
                    boolean getFromNet = false;
                    if (isExpires) {
                        // 获取二维码
                        TicketResponse response = AccountApi.getOnlineEyeProtectQr(service);
                        if (response != null && !StringUtil.isEmpty(response.getTicket())) {
                            getFromNet = true;
                            qrcode = response.getTicket();
                            // Expiry and interval are stored with the code so later checks can run
                            // without a network call.
                            long exprieTime = currentTime + response.getExpires();
                            long interval = response.getExpires();
                            SerializeUtils.getDefaultInstance().writeSync("eyeProtectQrcode", qrcode);
                            SerializeUtils.getDefaultInstance().writeLong("eyeProtectQrcodeExpiresTime", exprieTime);
                            SerializeUtils.getDefaultInstance().writeLong("eyeProtectQrcodeExpiresInterval", interval);
                        }
                    }

                    // Falls back to the stored code when none is held in memory, e.g. after a
                    // restart.
                    if (qrcode == null) {
                        qrcode = SerializeUtils.getDefaultInstance().read("eyeProtectQrcode", String.class);
                    }
                    // Ready when fetched just now, or when the code is unexpired and non-empty; an
                    // expired code whose fetch failed is not ready.
                    boolean isQrcodeOk = getFromNet || (!isExpires && !StringUtil.isEmpty(qrcode));
                    LogUtil.v(TAG, "eyeProtect ---- isQrcodeOk=" + isQrcodeOk + " isExpires=" + isExpires + " getFromNet=" + getFromNet
                            + " eyeProtectQrcode = " + qrcode);
                    isQrcodeReady = isQrcodeOk;
                    break;
                default:
                    break;
                }
            }

        };
    }

    @Override
    protected void destroyHandler() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            Looper looper = workHandler.getLooper();
            // Pending work is cleared and the work thread's looper is quit, unless it is the main
            // looper.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected Handler getHandler() {
        // The first call creates both threads, so messages can be posted before any explicit
        // setup.
        if (workHandler == null) {
            createHandler();
        }
        return workHandler;
    }

    @Override
    protected String getName() {
        return TAG;
    }

    @Override
    protected String getMessageName(int messageCode) {
        // Used for log names; any unlisted id returns UNKOWN_MSG.
        String msg = "UNKOWN_MSG";
        switch (messageCode) {
        case MSG_DISABLE_EYE_PROTECT:
            msg = "MSG_DISABLE_EYE_PROTECT";
            break;
        case MSG_ENABLE_EYE_PROTECT:
            msg = "MSG_ENABLE_EYE_PROTECT";
            break;
        case MSG_GET_QRCODE:
            msg = "MSG_GET_QRCODE";
            break;
        case MSG_START_PLAY:
            msg = "MSG_START_PLAY";
            break;
        case MSG_STOP_PLAY:
            msg = "MSG_STOP_PLAY";
            break;
        case MSG_USE_QRCODE:
            msg = "MSG_USE_QRCODE";
            break;
        default:
            break;
        }
        return msg;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int state = getState();
        // Each tick saves the remaining time, so a later MSG_START_PLAY can resume from it instead
        // of restarting the phase.
        saveCountTime(millisUntilFinished);
        if (isWithinLimit) {
            for (IInterface listener : listeners.snapshot()) {
                try {
                    ((EyeProtectCallback) listener).onTimedReset(state, millisUntilFinished);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Once the program info activity is not on top, a stop-play message goes through the work
        // handler, which stops the countdown and records the stop time.
        if (!StringUtil.isEquals(com.alvilin.base.util.SystemUtil.getTopActivity(service), "com.alvilin.livevideo.ProgramInfoActivity")) {
            LogUtil.v(TAG, "eyeProtect ---- VideoActivity is NOT on top.");
            postMessage(MSG_STOP_PLAY, 0);
        }
    }

    @Override
    public void onFinish() {
        boolean enabled = EyeProtectBackendManager.isEnabled();
        if (enabled) {
            reportStatistics();
            int state = getState();
            int showTimes = EyeProtectParams.getShowTimes();
            int lockTimesOnError = getLockTimesOnError();
            if (state == STATE_WATCH) {
                // After a watch phase, the counter drops by one when both QR code and push service
                // are ready, capped at showTimes - 1 if above showTimes, and rises by one
                // otherwise. E.g. with showTimes 3, counter 5 becomes 2 when ready and counter 1
                // becomes 2 when not.
                lockTimesOnError = isQrcodeReady && serviceReady ? lockTimesOnError > showTimes ? showTimes - 1 : lockTimesOnError - 1
                        : lockTimesOnError + 1;
                saveLockTimesOnError(lockTimesOnError);
            }
            // Past the limit, listeners get onExit and later notices are withheld, but the phase
            // still switches and counting continues.
            isWithinLimit = lockTimesOnError <= showTimes ? true : false;
            if (!isWithinLimit) {
                for (IInterface listener : listeners.snapshot()) {
                    try {
                        ((EyeProtectCallback) listener).onExit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            state = updateState(state);
            saveStateStartTime(SystemUtil.currentTimeMillis());
            // The next phase always starts its full duration; entering rest is also counted as a
            // lock.
            long countTime = startCountDown(state, true);
            notifyCountDown(state, countTime);
            if (state == STATE_REST) {
                EyeProtectStatistics.statLockTimes(service);
            }
        }
    }

    public static boolean isEyeProtectOn() {
        return isEnabled();
    }

    public void addListener(EyeProtectCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(EyeProtectCallback listener) {
        listeners.remove(listener);
    }

    public void sendMessage(int msg) {
        postMessage(msg, 0);
    }

    public void stopEyeProtect() {
        // Queued work is cleared before the disable message is posted, so a pending start or QR
        // retry does not run after it.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            postMessage(MSG_DISABLE_EYE_PROTECT, 0);
        }

        getCountDown().stop();
        saveIsCounting(false);
        reportStatistics();
        saveStateStartTime(0);
        saveStopPlayTime(0);
        // -1 marks no saved remainder, so the next countdown uses the full phase duration.
        saveCountTime(-1);
        saveLockTimesOnError(0);
        for (IInterface listener : listeners.snapshot()) {
            try {
                ((EyeProtectCallback) listener).onEnable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int updateState(int state) {
        // Rest becomes watch, and any other value becomes rest; the result is persisted before
        // being returned.
        state = state == STATE_REST ? STATE_WATCH : STATE_REST;
        SerializeUtils.getDefaultInstance().writeInt("eyeProtectCurrentState", state);
        return state;
    }

    private long startCountDown(int state, boolean isRestTimeOut) {
        countStartTime = SerializeUtils.getDefaultInstance().readLong("eyeProtectCountStartTime", 0);
        // A nonzero stored start is kept, so statistics span the whole phase across pauses and
        // restarts; 0 means a new phase starting now.
        countStartTime = countStartTime == 0 ? SystemUtil.currentTimeMillis() : countStartTime;
        saveCountStartTime(countStartTime);
        long countTime;
        if (isRestTimeOut) {
            countTime = getCountDuration(state);
        } else {
            // -1 means no saved remainder, so the full duration is used.
            countTime = SerializeUtils.getDefaultInstance().readLong("eyeProtectCountTime", -1);
            if (countTime == -1) {
                countTime = getCountDuration(state);
            }

            long duration = getCountDuration(state);
            // A saved remainder longer than the phase is clamped, e.g. 900000 with a 600000 watch
            // time becomes 600000; a zero duration disables the clamp.
            if (duration > 0 && countTime > duration) {
                countTime = duration;
            }
        }
        LogUtil.v(TAG, "eyeProtect ---- countDown time = " + countTime);
        getCountDown().start(countTime);
        saveIsCounting(true);

        // Only a freshly started watch phase sends the onDisable notice through notifyStart.
        if (isRestTimeOut) {
            if (state == STATE_WATCH) {
                notifyStart();
            }
        }
        return countTime;
    }

    private EyeProtectCountDown getCountDown() {
        if (countDown == null) {
            countDown = new EyeProtectCountDown(this);
        }
        return countDown;
    }

    private static long getCountDuration(int state) {
        // Any state other than rest or watch gets a duration of 0.
        long duration = 0;
        if (state == STATE_REST) {
            duration = EyeProtectParams.getRestTime();
        } else if (state == STATE_WATCH) {
            duration = EyeProtectParams.getWatchTime();
        }
        return duration;
    }

    private void notifyStart() {
        if (isWithinLimit) {
            for (IInterface listener : listeners.snapshot()) {
                try {
                    ((EyeProtectCallback) listener).onDisable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyCountDown(int state, long countTime) {
        if (isWithinLimit) {
            for (IInterface listener : listeners.snapshot()) {
                try {
                    ((EyeProtectCallback) listener).onTimedChange(state, countTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void saveIsCounting(boolean isTiming) {
        SerializeUtils.getDefaultInstance().writeBoolean("eyeProtectIsCounting", isTiming);
    }

    private static int getState() {
        // With nothing stored, the state is watch.
        return SerializeUtils.getDefaultInstance().readInt("eyeProtectCurrentState", STATE_WATCH);
    }

    private static void saveStopPlayTime(long time) {
        time = time < 0 ? 0 : time;
        SerializeUtils.getDefaultInstance().writeLong("eyeProtectStopPlayTime", time);
    }

    private static void saveStateStartTime(long time) {
        time = time < 0 ? 0 : time;
        SerializeUtils.getDefaultInstance().writeLong("eyeProtectStateStartTime", time);
    }

    private static void saveCountTime(long time) {
        // -1 is the no-remainder marker, so anything lower is clamped to -1.
        time = time < -1 ? -1 : time;
        SerializeUtils.getDefaultInstance().writeLong("eyeProtectCountTime", time);
    }

    private static boolean isEnabled() {
        return SerializeUtils.getDefaultInstance().readBoolean("eyeProtectStatus", false);
    }

    private static void saveLockTimesOnError(int times) {
        // The lock counter never goes below 0 in storage, even when onFinish computes a negative
        // value.
        times = times < 0 ? 0 : times;
        SerializeUtils.getDefaultInstance().writeInt("eyeProtectLockTimesOnError", times);
    }

    private static int getLockTimesOnError() {
        return SerializeUtils.getDefaultInstance().readInt("eyeProtectLockTimesOnError", 0);
    }

    private static void saveCountStartTime(long time) {
        time = time < 0 ? 0 : time;
        SerializeUtils.getDefaultInstance().writeLong("eyeProtectCountStartTime", time);
    }

    private void reportStatistics() {
        // A zero start means no phase is being counted, so nothing is reported.
        if (countStartTime != 0) {
            int curState = getState();
            long currentTime = SystemUtil.currentTimeMillis();
            long duration = currentTime - countStartTime;
            long watchTimeLimit = EyeProtectParams.getWatchTime();
            long restTimeLimit = EyeProtectParams.getRestTime();
            LogUtil.d(TAG, "eyeProtect ---- statistics duration = " + duration);

            if (curState == STATE_WATCH && duration > 0) {
                // Reported time is capped by the phase limit, e.g. 50 minutes watched with a 45
                // minute limit reports 45; the rest branch caps the same way.
                long watchTime = duration <= watchTimeLimit ? duration : watchTimeLimit;
                EyeProtectStatistics.statWatchDuration(service, watchTime);
            } else if (curState == STATE_REST && duration > 0) {
                long restTime = duration > restTimeLimit ? restTimeLimit : duration;
                EyeProtectStatistics.statLockDuration(service, restTime);
            }

            // Storing 0 makes the next startCountDown take the current time as a new count start.
            saveCountStartTime(0);
        }
    }
}
