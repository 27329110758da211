/*
 * Forwards statistics session events to a pluggable statistic agent on a dedicated background
 * thread. Callers post events, flush requests or agent-reload requests as handler messages, and
 * StatisticHandler processes them, creating the agent lazily when the factory returned none
 * earlier. A plugin-service observer, registered when the handler is created and removed in stop,
 * queues an agent reload whenever the plugin changes. That way the old agent is exited and
 * replaced on the same thread that feeds it events.
 */
package com.alvilin.backend.tvchannel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.base.util.LogUtil;
import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.StatisticAgentFactory;
import com.alvilin.pluginservice.IStatisticAgentObserver;

import java.util.List;
import java.util.Map;

public final class DataStatisticsManager extends BackendManagerBase {
    private static final String TAG = "DataStatisticsManager";
    private static final int MSG_ON_SESSION_EVENT = 1;
    private static final int MSG_FLUSH_SESSION = 2;
    private static final int MSG_UPDATE_STATISTIC_AGENT = 3;
    private Handler handler;
    private HandlerThread thread;
    private BackendService service;
    /**
     * Created in the constructor but may be null; the handler retries the factory before each
     * event or flush and rebuilds it on update messages.
     */
    private AbsStatisticAgent statisticAgent;

    /**
     * Only queues MSG_UPDATE_STATISTIC_AGENT, so the agent is swapped on the handler thread rather
     * than on the thread delivering this callback.
     */
    private IStatisticAgentObserver.Stub agentListener = new IStatisticAgentObserver.Stub() {
        @Override
        public void onStatisticAgentChanged() throws RemoteException {
            LogUtil.d(TAG, "updateStatisticAgent");
            requestAgentUpdate();
        }
    };

    public DataStatisticsManager(BackendService service) {
        this.service = service;
        this.statisticAgent = StatisticAgentFactory.create(service);
        if (statisticAgent == null) {
            LogUtil.i(TAG, "statistic agent is null &&&&&&&&&&&&&&&&&&&");
        }
    }

    /**
     * Reads the handler field directly, so the handler must already exist (for example through
     * getHandler) before events are posted; the map travels as the message object and reaches the
     * agent unchanged.
     */
    public void postSessionEvent(Map<String, Object> values) {
        Message message = handler.obtainMessage(MSG_ON_SESSION_EVENT, values);
        handler.sendMessage(message);
    }

    public void requestFlush() {
        scheduleMessage(MSG_FLUSH_SESSION, 0);
    }

    public void requestAgentUpdate() {
        scheduleMessage(MSG_UPDATE_STATISTIC_AGENT, 0);
    }

    @Override
    protected void initHandler() {
        // The null check makes repeated calls start a single thread and register the observer once
        // for each handler created.
        if (handler == null) {
            thread = new HandlerThread("DataStatisticsManager");
            thread.start();
            handler = new StatisticHandler(thread.getLooper());
            this.service.registerPluginListener("alvilin_statistic_agent", agentListener);
        }
    }

    @Override
    public void stop() {
        // Removes the observer that initHandler registered before the base class stops the
        // manager.
        this.service.unregisterPluginListener("alvilin_statistic_agent", agentListener);
        super.stop();
    }

    @Override
    protected void releaseHandler() {
        // Drops queued events, quits the thread's looper and clears the field, so the next
        // getHandler builds a new thread and registers the observer again.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        handler = null;
    }

    @Override
    protected Handler getHandler() {
        // Calls initHandler every time; it does nothing while the handler exists.
        initHandler();
        return handler;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getMessageName(int messageId) {
        String what;
        switch (messageId) {
            case MSG_ON_SESSION_EVENT :
                what = "MSG_ON_SESSION_EVENT";
                break;
            case MSG_FLUSH_SESSION :
                what = "MSG_FLUSH_SESSION";
                break;
            case MSG_UPDATE_STATISTIC_AGENT :
                what = "MSG_UPDATE_STATISTIC_AGENT";
                break;
            default :
                what = "UNKNOWN MESSAGE " + messageId;
        }
        return what;
    }

    public void unregisterAgent() {
        this.service.unregisterPluginListener("alvilin_statistic_agent", agentListener);
    }

    /**
     * Returns null when no agent exists or the agent call throws; the call runs on the caller's
     * thread, not the handler thread.
     */
    public Map<String, List<String>> getPathEvents() {
        if (this.statisticAgent != null) {
            try {
                return this.statisticAgent.getPathEvents();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same null rules as getPathEvents.
     */
    public List<String> getPathNames() {
        if (this.statisticAgent != null) {
            try {
                return this.statisticAgent.getPathNames();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    final class StatisticHandler extends Handler {
        public StatisticHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_ON_SESSION_EVENT :
                    // Events whose object is not a Map are dropped without any log.
                    if (message.obj instanceof Map) {
                        if (statisticAgent == null) {
                            statisticAgent = StatisticAgentFactory.create(service);
                        }
                        if (statisticAgent != null) {
                            statisticAgent.onSessionEvent((Map) message.obj);
                            return;
                        }
                        return;
                    }
                    return;
                case MSG_FLUSH_SESSION :
                    if (statisticAgent == null) {
                        statisticAgent = StatisticAgentFactory.create(service);
                    }
                    if (statisticAgent != null) {
                        statisticAgent.flush();
                        return;
                    }
                    return;
                case MSG_UPDATE_STATISTIC_AGENT :
                    // The old agent is exited before the factory builds a new one; if the factory
                    // returns null, the field stays null until a later event or flush retries it.
                    if (statisticAgent != null) {
                        statisticAgent.exit();
                    }
                    statisticAgent = StatisticAgentFactory.create(service);
                    return;
                default :
                    break;
            }
        }
    }
}
