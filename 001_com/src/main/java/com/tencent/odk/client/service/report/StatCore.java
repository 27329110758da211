/*
 * Acts as the singleton hub for statistics calls. The public methods check their arguments and
 * then queue task objects on a TaskExecutor built over a scheduled executor with one core thread,
 * so session tracking and event work happen off the caller's thread. Event JSON passed to
 * trackKvEventTimed is sent at once, held in the in-memory batch cache, or handed to a delayed
 * flush, depending on whether the network state is known and on the configured report strategy.
 * Sending builds a JSON array from a batch, compresses and encrypts it and posts it, while
 * connectionNum counts sends in flight until releaseConnection frees one. The started flag, keys,
 * traffic counters and shared-preference helpers held here are read by the task classes in this
 * package.
 */
package com.tencent.odk.client.service.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.odk.OdkCommitEventCallback;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatAccount;
import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.iostat.EventDatabase;
import com.tencent.odk.client.iostat.StoredEvent;
import com.tencent.odk.client.repository.ReportConfig;
import com.tencent.odk.client.repository.vo.EventHandleType;
import com.tencent.odk.client.repository.vo.EventRule;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.report.ExceptionReportManager;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.service.scheduler.session.SessionManager;
import com.tencent.odk.client.stat.UploadStatistics;
import com.tencent.odk.client.utils.ExecutorManager;
import com.tencent.odk.client.utils.HttpUtils;
import com.tencent.odk.client.utils.OdkLogger;
import com.tencent.odk.client.utils.OdkMiscUtils;
import com.tencent.odk.client.utils.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import shared.util.text.helper.LogHelper;

public class StatCore {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built core to
     * other threads.
     */
    private static volatile StatCore instance = null;
    /**
     * Static so that task classes can reach the context without a core reference; the constructor
     * sets it to the application context, or to the given context when that is null.
     */
    static Context appContext;
    SessionManager sessionManager;
    SharedPreferences prefs;
    /**
     * Empty until filled; getAppKey uses emptiness to decide whether to queue the one-time fetch.
     */
    volatile String appKey = "";
    volatile String qqNum = "";

    /**
     * taskQueue is built over this executor, and scheduleSend and scheduleBatchSend schedule their
     * delayed tasks on it directly.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new HandlerThreadFactory(this));

    TaskExecutor taskQueue = new TaskExecutor(executor);

    /**
     * The page, session and game-user tasks return without doing anything while this is false.
     */
    AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 用于计算每次访问流量
     */
    long txBase = 0;
    /**
     * Each base is the counter reading at the last sample and each total adds up the differences;
     * for example, base 1000 and a new reading of 1500 add 500 to the total and move the base to
     * 1500.
     */
    long txTotal = 0;
    long rxBase = 0;
    long rxTotal = 0;

    /**
     * Queued at most once, guarded by cfgFetchStarted, when getAppKey finds the key empty.
     */
    Runnable fetchTask = new LoadOmgIdTask(this);

    /**
     * Once reportCrash sets this, sendEvents stores every batch in the database before posting it
     * and passes true to sendEventBatch.
     */
    protected volatile boolean needSaveFirst = false;


    /**
     * Flips to true on the first empty getAppKey read, so later empty reads do not queue fetchTask
     * again.
     */
    AtomicBoolean cfgFetchStarted = new AtomicBoolean(false);

    EventBatchCache eventCache = new EventBatchCache();

    /**
     * Number of sends in flight; sendEvent only sends directly while it is below the configured
     * send thread pool size, and releaseConnection decrements it but never below zero.
     */
    private int connectionNum = 0;

    /**
     * After checkSend sets this, it schedules no further CheckBufferTask until the flag is false
     * again.
     */
    AtomicBoolean sendScheduled = new AtomicBoolean(false);

    /**
     * Same guard as sendScheduled, for the periodic batch task scheduled by checkBatchSend.
     */
    AtomicBoolean batchScheduled = new AtomicBoolean(false);


    /**
     * Counts only while the StatConfig switch for statistics event reports is on; see
     * isStatEnabled.
     */
    boolean statEnabled = false;

    NetworkStateListener eventListener = new ReportListener(this);

    /**
     * Held weakly so the callback does not keep its owner alive; if it has been collected,
     * notifyCommitFinished skips it.
     */
    private WeakReference<OdkCommitEventCallback> commitCallbackRef = null;
    /**
     * True while a registered callback still waits to be told that the cache has emptied.
     */
    private AtomicBoolean commitPending = new AtomicBoolean(false);


    /**
     * A null context throws. Any failure after that check is reported with code 1001 and logged
     * rather than thrown, so getInstance still stores and returns the core.
     */
    private StatCore(Context context) {
        if (context == null) {
            OdkLogger.logError("ODK init The Context can not be null!");
            throw new IllegalArgumentException("init context is null");
        }

        OdkLogger.logDebug("ODK begin init");

        try {
            Context app = context.getApplicationContext();

            if (app == null) {
                OdkLogger.logWarn("ODK init The application is null, use customer context");
                appContext = context;
            } else {
                appContext = app;
            }


            taskQueue.execute(new InitTask(this));
            sessionManager = new SessionManager(appContext, taskQueue);
            sessionManager.startWatchActivity();

            // The previous default handler is passed to CrashReportHandler rather than discarded.
            if (StatConfig.isAutoExceptionCaught()) {
                Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(appContext, ueh));
            }

        } catch (Throwable t) {
            ExceptionReportManager.getInstance(context).handleException(t, 1001, LogHelper.begin("init ").append(t.toString()).toString());
            OdkLogger.logErrorWithThrowable("odk init", t);
            OdkLogger.logError("init failed, odk will be disabled");

        }

    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The context from the first call wins, and later calls return the same core whatever they
     * pass. If the first context is null the constructor throws and instance stays null, so a
     * later call builds the core again.
     */
    public static StatCore getInstance(Context context) {
        if (instance == null) {
            synchronized (StatCore.class) {
                if (instance == null) {
                    instance = new StatCore(context);
                }
            }
        }
        return instance;
    }


    public boolean isStarted() {
        return started.get();
    }

    /**
     * Only queues a BatchSendCheckTask; no session manager call is made here.
     */
    protected void startNewSession() {
        taskQueue.execute(new BatchSendCheckTask(this));
    }

    /**
     * Queues SessionStartTask, which has the session manager start a new session on the executor
     * thread.
     */
    public void endSession(Context context) {
        taskQueue.execute(new SessionStartTask(this));
    }

    public void trackBeginPage(Context context, String page) {
        trackBeginPageWithProps(context, page, null);
    }

    /**
     * The timestamp is taken here on the caller's thread, so queue delay does not shift the
     * recorded begin time.
     */
    public void trackBeginPageWithProps(Context context, String page, Map<String, String> props) {
        if (TextUtils.isEmpty(page)) {
            OdkLogger.logError("trackBeginPage page name can not be null!");
            return;
        }

        if (StatConfig.isEnableAutoStatActivity()) {// 在启动Activity自动页面统计时，自动打点的统计无效
            OdkLogger.logWarn("trackBeginPage this page " + page
                    + " begin will be ignored，because Enable Auto Statistics Activity");
            return;
        }
        long ts = System.currentTimeMillis();
        taskQueue.execute(new ReportEventTask(this, page, ts, props));
    }

    public void trackEndPage(Context context, String page, Map<String, String> props) {

        if (TextUtils.isEmpty(page)) {
            OdkLogger.logError("trackBeginPage page name can not be null!");
            return;
        }
        if (StatConfig.isEnableAutoStatActivity()) {// 在启动Activity自动页面统计时，自动打点的统计无效。
            OdkLogger.logWarn("trackEndPage this page " + page
                    + " end will be ignored，because Enable Auto Statistics Activity");
            return;
        }
        long ts = System.currentTimeMillis();
        // The end time is captured before queuing, like the begin time in trackBeginPageWithProps.
        taskQueue.execute(new ReportCachedEventTask(this, page, ts, props));
    }

    public void trackEvent(Context context, String event) {
        // Goes through trackEndPage, so an empty event name is rejected and the call is ignored
        // while automatic activity tracking is on.
        trackEndPage(context, event, null);

    }

    public void onResume(Context context) {

        if (context == null) {
            OdkLogger.logError("onResume context can not be null!");
            return;
        }
        // The page name is the runtime class name of the given context, for example an activity's
        // fully qualified class name.
        String page = context.getClass().getName();
        long ts = System.currentTimeMillis();
        taskQueue.execute(new PageResumeTask(this, page, ts));

    }

    public void onPause(Context context) {
        if (context == null) {
            OdkLogger.logError("onPause context can not be null");
            return;
        }
        String page = context.getClass().getName();
        long ts = System.currentTimeMillis();
        taskQueue.execute(new PagePauseTask(this, page, ts));

    }

    public void reportException(Context context, Throwable e) {
        if (e == null) {
            OdkLogger.logError("reportException exception can not be null!");
            return;
        }
        taskQueue.execute(new ReportExceptionTask(this, e));
    }

    public void reportError(Context context, String error) {
        if (TextUtils.isEmpty(error)) {
            OdkLogger.logError("reportError err can not be null!");
            return;
        }
        taskQueue.execute(new ReportErrorTask(this, error));
    }

    /**
     * Returns the session manager's session id, not a duration.
     */
    public long getSessionTime(Context context) {
        return sessionManager.getSessionId();
    }


    /**
     * Returns the current value at once, which may still be empty; the first call that sees it
     * empty queues fetchTask, and compareAndSet keeps concurrent callers from queuing it twice.
     */
    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            if (cfgFetchStarted.compareAndSet(false, true)) {
                taskQueue.execute(fetchTask);
            }
        }
        return appKey;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(Context context, String qqNum) {
        if (TextUtils.isEmpty(qqNum)) {
            OdkLogger.logWarn("qq num is null or empty.");
            return;
        }
        taskQueue.execute(new ReportQQTask(this, qqNum));
    }

    public void reportAccount(Context context, StatAccount account) {
        // The checks run in order, so a null account object or a null account string is reported
        // as a warning instead of throwing.
        if (account != null && account.getAccount() != null && account.getAccount().length() > 0) {
            taskQueue.execute(new ReportAccountTask(this, account));
            return;
        }
        OdkLogger.logWarn("account is null or empty.");
    }

    public void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
        if (monitor == null) {
            OdkLogger.logError("The StatAppMonitor of StatService.reportAppMonitorStat() can not be null!");
            return;
        }
        // Only a null interface name is rejected; an empty one is still queued.
        if (monitor.getInterfaceName() == null) {
            OdkLogger.logError("The interfaceName of StatAppMonitor on StatService.reportAppMonitorStat() can not be null!");
            return;
        }
        taskQueue.execute(new ReportAppMonitorTask(this, monitor));
    }

    public void reportGameUser(Context context, StatGameUser gameUser) {
        if (gameUser == null) {
            OdkLogger.logError("The gameUser of StatService.reportGameUser() can not be null!");
            return;
        }
        taskQueue.execute(new GameUserTask(this, gameUser));
    }

    /**
     * 自定义事件统计
     */
    public void trackBeginEvent(Context context, String event_id, String[] labels, Properties kv) {

        if (TextUtils.isEmpty(event_id)) {
            OdkLogger.logError("trackCustomBeginEvent event_id can not be null!");
            return;
        }
        taskQueue.execute(new TrackCustomBeginTask(this, event_id, labels, kv));
    }

    /**
     * 自定义事件统计
     */
    public void trackEndEvent(Context context, String event_id, String[] labels,
                              Properties kv) {

        if (TextUtils.isEmpty(event_id)) {
            OdkLogger.logError("trackCustomEndEvent event_id can not be null!");
            return;
        }
        taskQueue.execute(new TrackCustomEndTask(this, event_id, labels, kv));

    }

    /**
     * 自定义事件统计
     */
    public void trackTimedKvEvent(Context context, int durationInMillis, String event_id, Properties kv) {

        if (TextUtils.isEmpty(event_id)) {
            OdkLogger.logError("trackCustomKVTimeIntervalEvent event_id can not be null!");
            return;
        }
        taskQueue.execute(new TrackKVTimeIntervalTask(this, event_id, kv, durationInMillis));

    }

    public void setCommitCallback(OdkCommitEventCallback commitCallback) {
        // A null callback leaves any earlier registration and pending flag as they were, yet the
        // commit-all task is still queued.
        if (null != commitCallback) {
            commitCallbackRef = new WeakReference<OdkCommitEventCallback>(commitCallback);
            commitPending.compareAndSet(false, true);
        }
        taskQueue.execute(new CommitAllEventsTask(this));
    }

    /**
     * 缓存为空且有待通知的回调时，通知事件提交完成
     */
    void notifyCommitFinished() {
        // Firing needs both an empty cache and the pending flag; compareAndSet clears the flag, so
        // each registration is notified at most once.
        if (eventCache.size() == 0 && commitPending.compareAndSet(true, false)) {
            WeakReference<OdkCommitEventCallback> ref = commitCallbackRef;
            if (ref != null) {
                OdkCommitEventCallback callback = ref.get();
                if (callback != null) {
                    callback.onEventCommitFinished();
                }
            }
        }
    }

    public void reportResend(long number) {

        // Skipped when the time stored under resend_num is in the current day, as judged by
        // OdkMiscUtils.isWithinSameDay.
        if (shouldResend()) {
            ExecutorManager.executeSendJob(new BossReportCountTask(appContext, number));
        }
    }

    /**
     * 把事件放入缓存后，有网络时发送全部缓存事件，否则全部保存到数据库
     */
    public void saveTimedEvent(long timestamp, String content) {
        // Unlike trackKvEventTimed, this ignores the report strategy and empty content, and it
        // flushes every cached event, not just the new one.
        StoredEvent event = new StoredEvent(-1L, content, 1, 0, System.currentTimeMillis());
        event.setTimestamp(timestamp);
        eventCache.add(event);
        if (NetworkMonitor.getInstance(appContext).isNetworkKnown()) {
            sendCachedEvents();
        } else {
            saveCachedEvents();
        }
    }

    /**
     * 按当前网络状况和上报策略发送或缓存一个事件
     */
    public void trackKvEventTimed(String content, long timestamp) {
        // Empty or null content is dropped before any event is built or counted.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        StoredEvent event = new StoredEvent(-1L, content, 1, 0, System.currentTimeMillis());
        event.setTimestamp(timestamp);
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance(appContext);
        // While the network state is unknown the event is only cached; checkSend schedules a later
        // buffer check and moves one batch to the database once the cache exceeds the batch limit.
        if (!networkMonitor.isNetworkKnown()) {
            eventCache.add(event);
            checkSend();
            return;
        }
        // Upload statistics count an event only when the network state is known.
        UploadStatistics.recordEvent(appContext, 1);
        OdkStatReportStrategy reportStrategy = StatConfig.getReportStrategy(appContext);
        if (reportStrategy == OdkStatReportStrategy.INSTANT) {
            sendEvent(event);
            return;
        }
        // ONLY_WIFI sends at once on Wi-Fi and otherwise caches like APP_LAUNCH; BATCH caches and
        // relies on the periodic batch task; any other strategy returns without caching or
        // sending.
        switch (reportStrategy) {
            case BATCH:
                eventCache.add(event);
                checkBatchSend();
                break;
            case ONLY_WIFI:
                if (networkMonitor.isWifiConnected()) {
                    sendEvent(event);
                    break;
                }
                eventCache.add(event);
                checkSend();
                break;
            case APP_LAUNCH:
                eventCache.add(event);
                checkSend();
                break;
            default:
                break;
        }
    }

    /**
     * 发送一批事件。
     *
     * @param saveFirst 是否需要先保存到数据库
     */
    private void sendEventBatch(List<StoredEvent> events, boolean saveFirst) {
        // The batch is registered with EventSender before the body is built; its id tags the send.
        int sendType = EventSender.getInstance().enqueueSend(events, saveFirst);
        // Joins each event's content, after appendRstAndIndex with 0, with commas inside brackets,
        // so two events give [a,b]. The trailing-comma delete needs a non-empty list, which
        // sendEvents guarantees.
        StringBuilder sb = new StringBuilder(1000);
        sb.append("[");
        for (StoredEvent event : events) {
            sb.append(OdkMiscUtils.appendRstAndIndex(event.getContent(), 0)).append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");

        // The compressed and encrypted body is posted to a URL built with the number of events in
        // the batch.
        byte[] compressContent = OdkMiscUtils.compressAndEncrypt(sb.toString());
        String url = OdkMiscUtils.buildReportUrl(appContext, events.size());

        HttpUtils.postToService(url, compressContent, sendType);
    }

    public void reportCrash(Context context, Throwable throwable, Thread thread) {
        // Does nothing while automatic exception capture is on.
        if (StatConfig.isAutoExceptionCaught()) {
            return;
        }

        // Set before writing, so every later batch is stored first.
        needSaveFirst = true;
        try {

            String eventContent = new ErrorEvent(
                    context, ErrorType.AUTO_EXCEPTION, throwable.getMessage(), throwable, thread).toJsonString();

            // The crash event is written straight to the database instead of going through the
            // cache and send path.
            EventDatabase.getInstance(context).insertExceptionAsync(eventContent);

        } catch (Throwable e) {
            OdkLogger.logErrorWithThrowable("reportCrash", e);
        }
    }

    public long getTxTraffic() {
        // Samples only while on mobile data; otherwise the last total is returned unchanged. For
        // example, base 2000 and reading 2600 add 600 to the total and set the base to 2600.
        if (NetworkMonitor.getInstance(appContext).isMobileConnected()) {
            long txCurrent = OdkMiscUtils.getCurrentMobileTotalFlow(appContext);
            // The base and total change together under the lock, so a concurrent reset cannot
            // leave them out of step.
            synchronized (this) {
                txTotal += txCurrent - txBase;
                txBase = txCurrent;
            }
        }
        return txTotal;
    }

    public long getRxTraffic() {
        // The same as getTxTraffic but gated on Wi-Fi and using the total-flow counter.
        if (NetworkMonitor.getInstance(appContext).isWifiConnected()) {
            long rxCurrent = OdkMiscUtils.getCurrentTotalFlow(appContext);
            synchronized (this) {
                rxTotal += rxCurrent - rxBase;
                rxBase = rxCurrent;
            }
        }
        return rxTotal;
    }

    /**
     * Both counters are read before the lock is taken; the bases and totals are then reset as a
     * single step.
     */
    public void resetTrafficBase() {
        long txCurrent = OdkMiscUtils.getCurrentMobileTotalFlow(appContext);
        long rxCurrent = OdkMiscUtils.getCurrentTotalFlow(appContext);
        synchronized (this) {
            txBase = txCurrent;
            rxBase = rxCurrent;
            txTotal = 0;
            rxTotal = 0;
        }
    }

    void checkSend() {
        // Schedules at most one delayed CheckBufferTask. Then, if the cache holds more than the
        // max batch count (for example 31 with a limit of 30), one polled batch goes to the
        // database.
        if (sendScheduled.compareAndSet(false, true)) {
            scheduleSend();
        }

        if (eventCache.size() > StatConfig.getMaxBatchReportCount()) {
            List<StoredEvent> todoEvents = eventCache.pollBatch();
            EventDatabase.getInstance(appContext).storeEvents(todoEvents,false);
        }
    }

    void scheduleSend() {
        // A one-shot delay in milliseconds taken from ReportConfig.getBufferDelay.
        executor.schedule(new CheckBufferTask(this), ReportConfig.getBufferDelay(), TimeUnit.MILLISECONDS);
    }

    /**
     * 使用HTTP请求发送所有的缓存事件
     */
    void sendCachedEvents() {
        List<StoredEvent> todoEvents;
        // The loop ends only when pollBatch returns null; that last pass hands null to sendEvents,
        // which then calls releaseConnection.
        do {
            todoEvents = eventCache.pollBatch();
            this.sendEvents(todoEvents);
            // 当上一批次的缓存事件进入发送队列之后，循环取下一批缓存事件，直到缓存为空。
        } while (todoEvents != null);
    }

    void saveCachedEvents() {
        List<StoredEvent> todoEvents;
        do {
            // The last pass, like sendCachedEvents, passes the null that ended the polling to
            // storeEvents.
            todoEvents = eventCache.pollBatch();
            EventDatabase.getInstance(appContext).storeEvents(todoEvents,false);
        } while (todoEvents != null);
    }

    void checkBatchSend() {
        // Same shape as checkSend, but a cache over the limit is sent as one batch instead of
        // being stored.
        if (batchScheduled.compareAndSet(false, true)) {
            scheduleBatchSend();
        }
        if (eventCache.size() > StatConfig.getMaxBatchReportCount()) {
            sendEvents(eventCache.pollBatch());
        }
    }

    /**
     * 批量发送事件
     * 使用独立的定时任务
     */
    void scheduleBatchSend() {
        // A single delayed run after StatConfig.getBatchSendCycle milliseconds, not a fixed-rate
        // schedule.
        executor.schedule(new BatchSendPeriodicTask(this), StatConfig.getBatchSendCycle(), TimeUnit.MILLISECONDS);
    }

    /**
     * 释放一个连接
     */
    void releaseConnection() {
        // The count never drops below zero; a release with nothing counted is logged as an error
        // only under the INSTANT strategy.
        if (connectionNum > 0) {
            --connectionNum;
            if (connectionNum != 0 && eventCache.size() != 0) {
                OdkLogger.logDebug(LogHelper.begin("release one connection , still ").append(connectionNum).append(" connection not release ").append(" , still ").append(eventCache.size()).append(" events in cache").toString());
            }
        } else {
            if (StatConfig.getReportStrategy(appContext) == OdkStatReportStrategy.INSTANT) {
                // 在即时发送时，存在天然的不一致，即当存在超过发送线程大小的缓存时，可以出现connection错误。
                OdkLogger.logError(LogHelper.begin("error  connection num , currentConnectionNum : ").append(connectionNum).toString());
            }
        }
    }

    boolean shouldResend() {
        // resend_num holds the millisecond time written by markResendTime, so the check stays
        // false after marking until the day changes.
        long lastSendTime = prefs.getLong("resend_num", 0);
        return !OdkMiscUtils.isWithinSameDay(lastSendTime);
    }

    public void markResendTime() {
        OdkLogger.logDebug("send record num ok");
        // commit writes synchronously, so the mark is on disk before the next shouldResend.
        prefs.edit().putLong("resend_num", System.currentTimeMillis()).commit();
    }

    public void saveCfgContent(final String cfgContent, final String cfgToken) {
        // getCfgContent returns an empty string until this has been called.
        prefs.edit().putString("cfg_content", cfgContent).commit();
    }

    public String getCfgContent() {
        return prefs.getString("cfg_content", "");
    }

    public void saveUser(UserInfo userInfo) {
        saveUserInfo(userInfo);
    }

    public UserInfo queryUser() {
        // Reads the JSON written by saveUserInfo; missing fields take the optString, optInt and
        // optLong defaults, and usi is false when absent.
        String userInfo = prefs.getString("user", "");
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(userInfo);
            String uid = json.optString("uid");
            int ut = json.optInt("ut");
            String av = json.optString("av");
            long ts = json.optLong("ts");
            boolean usi = false;
            if (json.has("usi")) {
                usi = json.getBoolean("usi");
            }

            return new UserInfo(uid, ut, av, ts, usi);
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("queryUser", t);
            ExceptionReportManager.getInstance(appContext).handleException(t, 8001, LogHelper.begin("queryUser error : ").append(t.toString()).toString());
            return null;
        }
    }

    public boolean isStatEnabled() {
        // The global StatConfig switch overrides statEnabled.
        if (!StatConfig.isEnableStatisticsEventReport()) {
            return false;
        }
        return statEnabled;
    }

    void sendEvents(List<StoredEvent> events) {
        if (events != null && events.size() != 0) {
            // needSaveFirst is read once, so the store decision and the flag passed to
            // sendEventBatch agree even if reportCrash sets it in between.
            boolean tempNeedSaveFirst = needSaveFirst;
            if (tempNeedSaveFirst) {
                OdkLogger.logDebug("need save first");
                //此刻强制发送崩溃包才使用
                EventDatabase.getInstance(appContext).storeEvents(events,true);
            }
            sendEventBatch(events, tempNeedSaveFirst);
        } else {
            // A null or empty list sends nothing and frees a connection instead.
            releaseConnection();
        }
    }

    private void sendEvent(StoredEvent customEvent) {
        // With a free slot it claims one and sends, either the event alone when the cache is empty
        // or a polled batch after the event is queued behind the cached ones. With no free slot it
        // caches, and sends a batch only once the cache exceeds the max batch count.
        if (connectionNum < StatConfig.getSendThreadPoolSize()) {
            ++connectionNum;

            if (eventCache.size() == 0) {
                // 发送当前的事件
                //有可能是批量，也有可能是即时
                OdkLogger.logDebug(LogHelper.begin("try send : ").append(customEvent.getContent()).toString());
                ArrayList<StoredEvent> customEvents = new ArrayList<StoredEvent>(1);
                customEvents.add(customEvent);
                sendEvents(customEvents);
            } else {
                // 缓存不为空，则先放入缓存列表尾部
                eventCache.add(customEvent);
                // 批量上报缓存的事件。
                sendEvents(eventCache.pollBatch());
            }

        } else { //当发送连接线程繁忙时
            // 把当前事件放入缓存
            eventCache.add(customEvent);
            //若缓存已达上限，开启批量发送，不能永远攒着批量
            if (eventCache.size() > StatConfig.getMaxBatchReportCount()) {
                sendEvents(eventCache.pollBatch());
            }
        }
    }


    public void saveUserInfo(UserInfo userInfo) {
        // Stores the five fields that queryUser reads back under the user key; a null userInfo
        // throws inside the try and is reported with code 8001 instead of propagating.
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", userInfo.getUid());
            json.put("ut", userInfo.getUt());
            json.put("av", userInfo.getAv());
            json.put("ts", userInfo.getTs());
            json.put("usi", userInfo.getUsi());

            editor.putString("user", json.toString());
            editor.commit();
        } catch (Throwable t) {
            OdkLogger.logErrorWithThrowable("insertUser", t);
            ExceptionReportManager.getInstance(appContext).handleException(t, 8001, LogHelper.begin("insertUser error : ").append(t.toString()).toString());
        }
    }

    boolean canReportEvent(String eventType, CustomEvent customEvent) {
        // An event type with no rule, or any exception while checking, allows the report. PERCENT
        // rules use random sampling and every other handle type uses field sampling.
        try {
            Map<String, EventRule> eventRules = ReportConfig.getEventRules(appContext);
            EventRule eventRule = eventRules.get(eventType);
            if (eventRule == null) {
                return true;
            }
            EventHandleType eventHandleType = eventRule.getHandleType();
            if (eventHandleType == EventHandleType.PERCENT) {
                return checkPercent(eventType, eventRule);
            } else {
                return checkSampling(eventType, customEvent, eventRule);
            }

        } catch (Exception e) {
            OdkLogger.logWarnWithThrowable("canReportThisEvent", e);
            ExceptionReportManager.getInstance(appContext).handleException(e, 8001, LogHelper.begin("canReportThisEvent e error : ").append(e.toString()).toString());
        }

        return true;
    }

    public boolean checkSampling(String event, CustomEvent customEvent, EventRule eventRule)
            throws JSONException {
        // The sampling field is looked up at the top level first and then in the kv object. The
        // event passes when the value ends with the sampling value, for example 12345 with 5, or
        // when the field is in neither place.
        JSONObject jsonObject = customEvent.toJsonObject();
        String samplingValue = eventRule.getSamplingValue();
        String samplingField = eventRule.getSamplingField();
        if (jsonObject.has(samplingField)) {
            String confiValue = jsonObject.getString(samplingField);
            boolean reportthis = confiValue.endsWith(samplingValue);
            if (reportthis) {
                return true;
            } else {
                OdkLogger.logDebug(LogHelper.join("event : ", event, " has been irgoed , sampling field is ",
                        samplingField, " , need endsWith is ").append(samplingValue).append("  , current content is ").append(confiValue).toString());
                return false;
            }
        } else {
            // getJSONObject throws when there is no kv object, and canReportEvent turns that
            // exception into allowing the report.
            JSONObject kvJson = jsonObject.getJSONObject("kv");
            if (kvJson != null && kvJson.has(samplingField)) {
                String confiValue = kvJson.getString(samplingField);
                boolean reportthis = confiValue.endsWith(samplingValue);
                if (reportthis) {
                    return true;
                } else {
                    OdkLogger.logDebug(LogHelper.join("event : ", event, " has been irgoed , sampling field is ", samplingField, " , need endsWith is ").append(samplingValue).append("  , current content is ").append(confiValue).toString());
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public boolean checkPercent(String event, EventRule eventRule) {
        // A percent of 0 blocks the event and 100 or more passes it; otherwise a draw from 0 to 99
        // passes when it is not above the percent.
        int precent = eventRule.getPercent();
        if (precent == 0) {
            return false;
        }

        if (precent >= 100) {
            return true;
        }
        int currentRandom = new Random().nextInt(100);
        if (currentRandom <= precent) {
            return true;
        } else {
            OdkLogger.logDebug("event : " + event
                    + " has been irgoed , currentRandom is "
                    + currentRandom + " precent is : " + precent);
            return false;
        }
    }
}
