/*
 * Runs cloud synchronisation of the video database through a CloudStoragePlugin built around the
 * shared VideoDbOperator. start() loads online settings for the sync delay and for the plugin, and
 * gives the plugin its download, upload and programs-batch endpoints. It then has the plugin
 * either sync at once or run a forced recovery, depending on the database. Later syncs go through
 * startSync, which waits the configured delay, or syncNow, which starts immediately. stop() drops
 * queued messages and releases the plugin.
 */
package com.alvilin.backend.tvchannel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.plugincenter.cloudstorage.CloudStoragePlugin;
import com.alvilin.plugincenter.cloudstorage.CloudStoragePluginImpl;

import org.json.JSONObject;

public final class CloudStorageManager extends BackendManagerBase {
    private static final String TAG = "CloudStorageManager";
    private CloudStoragePlugin pluginManager;
    /**
     * Delay handed to the plugin by startSync; it stays at 15000 ms unless the online config
     * supplies a positive value.
     */
    private int syncDelayMs = 15000;
    private Handler handler;
    private VideoDbOperator dbOperator;

    public CloudStorageManager(VideoDbOperator videoDbOperator, BackendService service) {
        this.dbOperator = videoDbOperator;
        this.pluginManager = new CloudStoragePluginImpl(service, videoDbOperator);
    }

    @Override
    public void start() {
        super.start();
        OnlineParamsLoader.readParamConfig(new ParamParser("cloud_storage_manager", true) {
            @Override
            public void parse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when the key is missing or not a number, so a missing, zero
                    // or negative setting keeps the current delay; e.g. 30000 replaces 15000,
                    // while -5 leaves it.
                    int delay = jsonObject.optInt("start_to_sync_delay");
                    syncDelayMs = delay <= 0 ? syncDelayMs : delay;
                    LogUtil.i(TAG, "set mSyncDelay = " + syncDelayMs);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        if (this.pluginManager != null) {
            this.pluginManager.setDownloadUrl(UrlParamsModel.getHttpUrl("data_center_download"));
            this.pluginManager.setUploadUrl(UrlParamsModel.getHttpUrl("data_center_upload"));
            this.pluginManager.setProgramsBatchUrl(UrlParamsModel.getHttpUrl("programs_batch"));
            // The plugin receives the raw response string through applyConfig and does its own
            // parsing.
            OnlineParamsLoader.readParamConfig(new ParamParser("cloud_storage_plugin", true) {
                @Override
                public void parse(String param) {
                    if (pluginManager != null) {
                        pluginManager.applyConfig(param);
                    }
                }
            });
            // A database flagged for forced recovery skips the normal sync and has the plugin run
            // forceRecover instead; otherwise a sync begins with no delay, ignoring syncDelayMs.
            if (!this.dbOperator.isNeedForceRecover()) {
                this.pluginManager.startSync(0);
            } else {
                this.pluginManager.forceRecover();
            }
        }
    }

    // ============== implement methods for BackendManagerBase ===========
    @Override
    protected void initHandler() {
        if (this.handler == null) {
            // The handler runs on the main looper, so this manager creates no thread of its own
            // and releaseHandler only has to drop queued messages.
            this.handler = new CloudSyncHandler(Looper.getMainLooper());
        }
    }

    @Override
    protected void releaseHandler() {
        if (this.handler != null) {
            // Removes every pending callback and message but keeps the handler, which getHandler
            // reuses later.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected Handler getHandler() {
        if (this.handler == null) {
            initHandler();
        }
        return this.handler;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getMessageName(int messageId) {
        // No message names are defined here, so null is returned for every id.
        return null;
    }
    // =========== end implement ============

    @Override
    public void stop() {
        super.stop();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.pluginManager != null) {
            this.pluginManager.release();
        }
    }

    public void startSync() {
        if (this.pluginManager != null) {
            // Uses the configured delay, 15000 ms by default, whereas syncNow passes 0.
            this.pluginManager.startSync(this.syncDelayMs);
        }
    }

    public void syncNow() {
        if (this.pluginManager != null) {
            this.pluginManager.startSync(0);
        }
    }

    private final class CloudSyncHandler extends BackendHandler {
        public CloudSyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Adds nothing to BackendHandler's handling; the subclass only binds it to the main
            // looper.
            super.handleMessage(message);
        }
    }
}
