/*
 * Forwards parameter sync, refresh, report and session calls to the backend and plugin services
 * held by AlvilinApplication, and swallows their exceptions. If a service is not bound when a sync
 * is requested, its pending flag is set, and onServiceBound replays that sync when the service's
 * id arrives (1 for the backend, 2 for the plugin). Refreshes, reports and session events are not
 * remembered and are simply dropped while the service is null.
 */
package com.alvilin.common.application;

import android.util.Log;

import com.alvilin.common.AlvilinApplication;
import com.alvilin.critical.urlparams.UrlParamsModel;

import java.util.List;
import java.util.Map;

/**
 * 服务数据同步助手
 */
public final class ServiceSyncHelper {
    /**
     * True only when the last syncBackend found no backend bound.
     */
    private static boolean backendPending = false;
    private static boolean pluginPending = false;

    public static void syncAllServices() {
        syncBackend();
        syncPlugin();
    }

    private static void syncBackend() {
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().syncOnlineParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if syncOnlineParams threw, so a failed sync is not retried on the next
            // bind.
            backendPending = false;
        } else {
            backendPending = true;
        }
    }

    private static void syncPlugin() {
        if (AlvilinApplication.getPluginService() != null) {
            try {
                AlvilinApplication.getPluginService().syncOnlineParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pluginPending = false;
        } else {
            pluginPending = true;
        }
    }

    public static void onServiceBound(int serviceId) {
        Log.d("OnlineParamsManager", "onBindService: >>>>>>>>>>>>>>>>>>>>>>>> " + serviceId);
        // Ids other than 1 and 2 fall through with nothing done, and a bound service with no
        // pending flag is not synced again.
        switch (serviceId) {
            case 1:
                if (backendPending) {
                    syncBackend();
                }
                break;
            case 2:
                if (pluginPending) {
                    syncPlugin();
                }
                break;
        }
    }

    /**
     * Sets no pending flags, so a refresh requested while a service is unbound is lost.
     */
    public static void refreshServices() {
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().refreshOnlineParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AlvilinApplication.getPluginService() != null) {
            try {
                AlvilinApplication.getPluginService().refreshOnlineParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The backend reloads the url params from the local copy; the map itself is not sent. Nothing
     * happens when the backend is not bound.
     */
    public static void reportParams(Map urlParams) {
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().updateUrlParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportStat(final java.util.Map<String, Object> data) {
        try {
            // Statistics without a non-null "stat_id" entry are ignored, as is a null map.
            if (AlvilinApplication.getBackendService() != null && data != null && data.get("stat_id") != null) {
                AlvilinApplication.getBackendService().reportStat(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void reportStatList(List<Map<String, Object>> stats) {
        try {
            // An empty list is still forwarded. Only a null list or an unbound backend stops the
            // call.
            if (AlvilinApplication.getBackendService() != null && stats != null) {
                AlvilinApplication.getBackendService().reportStats(stats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyUpdateParams() {
        // Goes through the same pending-flag path, so an unbound service still syncs once it
        // binds.
        syncAllServices();
    }

    /**
     * Hands the backend the URL parameters just loaded, so it builds its requests with them.
     */
    public static void notifyUpdateUrlParams() {
        reportParams(UrlParamsModel.getCommonParams());
    }

    /**
     * Playback session events go to the backend, which keeps the session statistics. Dropped
     * while it is not bound.
     */
    public static void onSessionEvent(Map data) {
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().onSessionEvent(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
