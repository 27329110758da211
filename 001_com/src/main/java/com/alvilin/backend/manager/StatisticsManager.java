/*
 * Forwards statistics work to an agent built by StatisticAgentFactory, and runs session events,
 * flushes and agent replacement on its own HandlerThread. Callers post messages through
 * logSessionEvent, requestFlush and refreshAgent. StatisticsHandler hands each message to a
 * private method, and those methods create the agent when it is missing. The getPath methods read
 * the same agent field on the caller's thread. A plugin listener registered in onStart calls
 * refreshAgent whenever it is notified, and unregisterListener removes that same listener.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.BaseManager;
import com.alvilin.backend.BackendService;
import com.alvilin.base.util.LogUtil;
import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.StatisticAgentFactory;
import com.alvilin.pluginservice.IPluginCallback;

import java.util.List;
import java.util.Map;

/**
 * 数据统计管理
 */
public final class StatisticsManager extends BaseManager {
    public static final int MSG_ON_SESSION_EVENT = 1;
    public static final int MSG_FLUSH_SESSION = 2;
    public static final int MSG_UPDATE_STATISTIC_AGENT = 3;

    private BackendService backendService;
    private Handler handler;
    private HandlerThread handlerThread;
    private AbsStatisticAgent statisticAgent;
    /**
     * Each notification only queues MSG_UPDATE_STATISTIC_AGENT, so the agent is rebuilt on the
     * handler thread rather than on the notifying thread.
     */
    private IPluginCallback.PluginCallbackStub agentListener = new IPluginCallback.PluginCallbackStub() {
        @Override
        public void onNotify() throws RemoteException {
            LogUtil.d("DataStatisticsManager", "updateStatisticAgent");
            refreshAgent();
        }
    };

    public StatisticsManager(BackendService service) {
        backendService = service;
        // create agent
        statisticAgent = StatisticAgentFactory.createAgent(backendService);
        if (statisticAgent == null) {
            LogUtil.i("DataStatisticsManager", "statistic agent is null &&&&&&&&&&&&&&&&&&&");
        }
    }

    public final void logSessionEvent(Map<String, Object> data) {
        // This uses the handler field directly rather than getHandler, so the handler must already
        // exist. The map is handled later on the handler thread, which ignores any object that is
        // not a Map, null included.
        Message message = handler.obtainMessage(StatisticsManager.MSG_ON_SESSION_EVENT, data);
        handler.sendMessage(message);
    }

    public final void requestFlush() {
        scheduleMessage(MSG_FLUSH_SESSION, 0);
    }

    public final void refreshAgent() {
        scheduleMessage(MSG_UPDATE_STATISTIC_AGENT, 0);
    }

    @Override
    protected final void initHandler() {
        // The thread is created only once, so repeated calls from getHandler reuse the same
        // handler.
        if (handler == null) {
            handlerThread = new HandlerThread("DataStatisticsManager");
            handlerThread.start();
            handler = new StatisticsHandler(handlerThread.getLooper());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The key must match the one in unregisterListener, which passes the same stub instance to
        // removePluginListener.
        backendService.addPluginListener("alvilin_statistic_agent", agentListener);
    }

    @Override
    protected final void releaseHandler() {
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }

    @Override
    protected final Handler getHandler() {
        initHandler();
        return handler;
    }

    @Override
    protected final String getName() {
        return "DataStatisticsManager";
    }

    @Override
    protected final String getMessageName(final int msg) {
        String message = "UNKNOWN MESSAGE " + msg;
        switch (msg) {
            case MSG_ON_SESSION_EVENT:
                message = "MSG_ON_SESSION_EVENT";
                break;
            case MSG_FLUSH_SESSION:
                message = "MSG_FLUSH_SESSION";
                break;
            case MSG_UPDATE_STATISTIC_AGENT:
                message = "MSG_UPDATE_STATISTIC_AGENT";
                break;
        }
        return message;
    }

    public final void unregisterListener() {
        backendService.removePluginListener("alvilin_statistic_agent", agentListener);
    }

    public final Map<String, List<String>> getPathEvents() {
        // Runs on the caller's thread and returns null when no agent exists or the agent throws,
        // so callers must handle null.
        if (statisticAgent != null) {
            try {
                return statisticAgent.getPathEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final List<String> getPathNames() {
        if (statisticAgent != null) {
            try {
                return statisticAgent.getPathNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    final class StatisticsHandler extends Handler {
        public StatisticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case MSG_ON_SESSION_EVENT:
                    handleSessionEvent(message);
                    break;
                case MSG_FLUSH_SESSION:
                    flushAgent();
                    break;
                case MSG_UPDATE_STATISTIC_AGENT:
                    updateAgent();
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleSessionEvent(Message message) {
        if (message.obj instanceof Map) {
            if (statisticAgent == null) {
                statisticAgent = StatisticAgentFactory.createAgent(backendService);
            }
            // Creation is tried again here because the constructor or updateAgent may have left
            // the field null. If it is still null, the event is dropped.
            if (statisticAgent != null) {
                statisticAgent.onSessionEvent((Map<String, Object>) message.obj);
            }
        }
    }

    private void flushAgent() {
        if (statisticAgent == null) {
            statisticAgent = StatisticAgentFactory.createAgent(backendService);
        }
        if (statisticAgent != null) {
            statisticAgent.flush();
        }
    }

    private void updateAgent() {
        if (statisticAgent != null) {
            // The old agent is exited before it is replaced. If the factory then returns null,
            // later events and flushes try creation again.
            statisticAgent.exit();
        }
        statisticAgent = StatisticAgentFactory.createAgent(backendService);
    }
}
