/*
 * Backend manager that, on start, reads the online "cloud_storage_manager" config to override the
 * sync delay, then drives a CloudStorageAgent through a fixed series of calls. The agent gets
 * three URLs from UrlParamsModel and the online "cloud_storage_plugin" config string. It then gets
 * either onProgress(0) or onLoadStart, depending on whether the video database needs a forced
 * recovery. Afterwards startSync and resetSync pass the sync delay or zero to the same onProgress,
 * and stop ends with onLoadFinish. Its handler runs on the main looper and handles no messages of
 * its own.
 */
package com.alvilin.backend.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManager;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.cloud.CloudStorageAgent;
import com.alvilin.plugincenter.cloud.PluginLoader;

import org.json.JSONObject;

public final class CloudStorageManager extends BackendManager {

    private VideoDbOperator videoDbOperator;
    private PluginLoader pluginManager;
    private Handler handler;
    /**
     * Value that startSync passes to onProgress; it stays 15000 unless the online config supplies
     * a positive start_to_sync_delay.
     */
    private int syncDelay = 15000;

    public CloudStorageManager(VideoDbOperator vdbo,  BackendService server) {
        videoDbOperator = vdbo;
        pluginManager = new CloudStorageAgent(server, vdbo);
    }

    @Override
    public void start() {
        super.start();
        OnlineParamsLoader.readParamConfig(new ParamParser("cloud_storage_manager", true) {

            @Override
            public void parse(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    int t = obj.optInt("start_to_sync_delay");
                    // optInt returns 0 when the key is missing, so zero or negative values keep
                    // the current delay; e.g. 30000 replaces 15000, while -5 leaves 15000.
                    syncDelay = t <= 0 ? syncDelay : t;
                    LogUtil.i("CloudStorageManager", "set mSyncDelay = " + syncDelay);
                } catch (Exception e) {
                    // A malformed config string only logs, and the previous delay stays in effect.
                    e.printStackTrace();
                }
            }
        });
        if (pluginManager != null) {
            pluginManager.onPluginUpdated(UrlParamsModel.getHttpUrl("data_center_download"));
            pluginManager.onPluginRemoved(UrlParamsModel.getHttpUrl("data_center_upload"));
            pluginManager.onPluginReady(UrlParamsModel.getHttpUrl("programs_batch"));
            OnlineParamsLoader.readParamConfig(new ParamParser("cloud_storage_plugin", true) {

                @Override
                public void parse(String content) {
                    if (pluginManager != null) {
                        pluginManager.onLoadError(content);
                    }
                }
            });
            // A database needing forced recovery starts a load; otherwise progress is reset to
            // zero.
            if (!videoDbOperator.isNeedForceRecover()) {
                pluginManager.onProgress(0);
            } else {
                pluginManager.onLoadStart();
            }
        }
    }

    @Override
    protected void createHandler() {
        // Created once and bound to the main looper, so any message posted through it runs on the
        // main thread.
        if (handler == null)
            handler = new ManagerHandler(Looper.getMainLooper());
    }

    @Override
    protected void destroyHandler() {
        if (handler != null) {
            // Only pending messages are dropped; the main looper itself is never quit.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected Handler getHandler() {
        if (handler == null) {
            createHandler();
        }
        return handler;
    }

    @Override
    protected String getName() {
        return "CloudStorageManager";
    }

    @Override
    protected String getMessageName(int msgId) {
        return null;
    }

    @Override
    public void stop() {
        super.stop();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (pluginManager != null) {
            // Called after super.stop() and after pending messages are cleared, so the agent is
            // told to finish last.
            pluginManager.onLoadFinish();
        }
    }

    public void startSync() {
        if (pluginManager != null) {
            // Passes the configured delay, which is 15000 unless overridden in start.
            pluginManager.onProgress(syncDelay);
        }
    }

    public void resetSync() {
        if (pluginManager != null) {
            pluginManager.onProgress(0);
        }
    }

    private final class ManagerHandler extends BaseHandler {
        public ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

}
