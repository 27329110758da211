/*
 * Passes statistics work to a statistic agent loaded by StatisticAgentLoader, doing agent changes,
 * session events and flushes on a dedicated HandlerThread. The constructor loads the agent once,
 * init or getHandler create the thread and its handler lazily, and release stops them. Handler
 * messages replace the agent after exiting the old one, feed session maps to it, and flush it,
 * loading a missing agent first where needed. register and unregister add and remove one plugin
 * listener under the key alvilin_statistic_agent, while the path queries read the agent directly
 * on the caller's thread.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.BaseManager;
import com.alvilin.base.util.LogUtil;
import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.StatisticAgentLoader;
import com.alvilin.pluginservice.IPluginCallback.PluginCallbackStub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStatisticsManager extends BaseManager {
    /**
     * Message codes handled by DataStatisticsHandler; getMessageName gives each its name for
     * logging.
     */
    private static final int MSG_ON_SESSION_EVENT = 1;
    private static final int MSG_FLUSH_SESSION = 2;
    private static final int MSG_UPDATE_STATISTIC_AGENT = 3;

    /**
     * Null when loading failed; replaced only on the handler thread but read by getPathEvents and
     * getPathNames from the caller's thread.
     */
    private AbsStatisticAgent statisticAgent;
    private Handler handler;
    private HandlerThread thread;
    private BackendService backendService;

    /**
     * The same instance goes to addPluginListener and removePluginListener so the removal matches
     * the registration.
     */
    private PluginCallbackStub agentListener = new DataStatisticsCallback(this);

    public DataStatisticsManager(BackendService backendService) {
        this.backendService = backendService;
        statisticAgent = StatisticAgentLoader.loadAgent(this.backendService);
        // A missing agent is only logged here; the session and flush messages try to load it
        // again.
        if (statisticAgent == null) {
            LogUtil.i("DataStatisticsManager", "statistic agent is null &&&&&&&&&&&&&&&&&&&");
        }
    }

    @Override
    protected void init() {
        // The null check keeps a repeated init, or an earlier getHandler, from starting a second
        // thread.
        if (handler == null) {
            thread = new HandlerThread("DataStatisticsManager");
            thread.start();
            handler = new DataStatisticsHandler(thread.getLooper());
        }
    }

    @Override
    public void register() {
        backendService.addPluginListener("alvilin_statistic_agent", agentListener);
    }

    public void unregister() {
        // Stopping the thread first drops queued statistics work before the listener is taken off.
        release();

        backendService.removePluginListener("alvilin_statistic_agent", agentListener);
    }

    @Override
    protected void release() {
        // A null token removes every pending message and callback of this handler, and quit then
        // ends the looper without delivering anything still queued.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
    }

    @Override
    protected Handler getHandler() {
        if (handler == null) {
            thread = new HandlerThread("DataStatisticsManager");
            thread.start();
            handler = new DataStatisticsHandler(thread.getLooper());
        }

        return handler;
    }

    class DataStatisticsHandler extends Handler {
        public DataStatisticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_STATISTIC_AGENT:
                    // The old agent is told to exit before the reload; if loading now fails the
                    // field stays null until a later message loads one.
                    if (statisticAgent != null) {
                        statisticAgent.exit();
                    }
                    statisticAgent = StatisticAgentLoader.loadAgent(backendService);
                    break;

                case MSG_ON_SESSION_EVENT:
                    handleSessionEvent(msg);
                    break;

                case MSG_FLUSH_SESSION:
                    if (statisticAgent == null) {
                        statisticAgent = StatisticAgentLoader.loadAgent(backendService);
                    }

                    if (statisticAgent != null) {
                        statisticAgent.flush();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the agent's data, or null when there is no agent or the agent throws.
     */
    public Map<String, List<String>> getPathEvents() {
        if (statisticAgent != null) {
            try {
                return statisticAgent.getPathEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public List<String> getPathNames() {
        if (statisticAgent != null) {
            try {
                return statisticAgent.getPathNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void updateAgent() {
        // Hands the code to the inherited sendMessageDelayed with no delay; the handler thread
        // does the actual reload.
        sendMessageDelayed(MSG_UPDATE_STATISTIC_AGENT, 0);
    }

    public void flush() {
        sendMessageDelayed(MSG_FLUSH_SESSION, 0);
    }

    public void sendSessionEvent(Map<String, Object> session) {
        // the backend thread works on the event as it was at the call, as a binder call across processes hands it
        Message msg = handler.obtainMessage(MSG_ON_SESSION_EVENT, session == null ? null : new HashMap<String, Object>(session));
        handler.sendMessage(msg);
    }

    private void handleSessionEvent(Message msg) {
        // A null session fails the instanceof check, so it is dropped without loading an agent.
        if (msg.obj instanceof Map) {
            if (statisticAgent == null) {
                statisticAgent = StatisticAgentLoader.loadAgent(backendService);
            }

            if (statisticAgent != null) {
                statisticAgent.onSessionEvent((Map<String, Object>) msg.obj);
            }
        }
    }

    @Override
    protected String getTag() {
        return "DataStatisticsManager";
    }

    @Override
    protected String getMessageName(int message) {
        switch (message) {
            case MSG_ON_SESSION_EVENT:
                return "MSG_ON_SESSION_EVENT";

            case MSG_FLUSH_SESSION:
                return "MSG_FLUSH_SESSION";

            case MSG_UPDATE_STATISTIC_AGENT:
                return "MSG_UPDATE_STATISTIC_AGENT";

            default:
                return "UNKNOWN MESSAGE " + message;
        }
    }

}
