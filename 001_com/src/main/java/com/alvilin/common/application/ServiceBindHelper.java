/*
 * Asks the backend and plugin services to reset. When a service is not yet bound, it sets a
 * pending flag instead, and onBindService runs the reset once AlvilinApplication reports that
 * service connected in the main process. Statistics go to the backend only while it is bound.
 */
package com.alvilin.common.application;

import java.util.List;
import java.util.Map;

import shared.util.text.helper.LogHelper;

/**
 * 服务绑定的辅助类
 */

public class ServiceBindHelper {
    private static boolean backendPending = false;
    private static boolean pluginPending = false;

    public static void retryServices() {
        retryBackend();
        retryPlugin();
    }

    /**
     * The pending flag is cleared even when reset throws, so a failed reset is not retried on the
     * next binding.
     */
    private static void retryBackend() {
        if (AlvilinApplication.getBackend() != null) {
            try {
                AlvilinApplication.getBackend().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            backendPending = false;
        } else {
            backendPending = true;
        }
    }

    private static void retryPlugin() {
        if (AlvilinApplication.getPluginService() != null) {
            try {
                AlvilinApplication.getPluginService().reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pluginPending = false;
        } else {
            pluginPending = true;
        }
    }

    /**
     * Id 1 is the backend and id 2 the plugin service; other ids are ignored. The connection
     * stored the service before notifying, so the retry finds it and clears the flag.
     */
    public static void onBindService(int id) {
        LogHelper.log("onBindService: >>>>>>>>>>>>>>>>>>>>>>>> ", id, "OnlineParamsManager");
        switch (id) {
            case 1:
                if (backendPending) {
                    retryBackend();
                }
                break;
            case 2:
                if (pluginPending) {
                    retryPlugin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A map is sent only when it has a non-null "stat_id" entry; with no backend bound the stat is
     * dropped, not queued.
     */
    public static void reportStat(Map<String, Object> map) {
        try {
            if (AlvilinApplication.getBackend() != null && (map != null) && (map.get("stat_id") != null)) {
                AlvilinApplication.getBackend().setParams(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStats(List<Map<String, Object>> list) {
        try {
            if (AlvilinApplication.getBackend() != null && (list != null)) {
                AlvilinApplication.getBackend().addItems(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
