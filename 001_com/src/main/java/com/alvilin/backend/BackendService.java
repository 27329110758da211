/*
 * Long-running Android service that hosts the backend managers, exposes them to clients through a
 * binder and watches connectivity. onCreate builds and starts each manager, registers a
 * connectivity receiver, binds PluginService and observes the video record provider; onDestroy
 * stops and unregisters them. BackendServiceBinder, NetworkChangeReceiver and
 * PluginServiceConnection each hold this service and reach its package-private manager fields and
 * pluginService directly. Connectivity broadcasts flow from the receiver into checkNetworkState,
 * which notifies others through its own broadcast and the registered remote callbacks only when
 * the connected flag flips.
 */
package com.alvilin.backend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.alvilin.backend.manager.LorvaNixManager;
import com.alvilin.backend.manager.AppFileDownloadManager;
import com.alvilin.backend.manager.DataStatisticsManager;
import com.alvilin.backend.manager.EyeProtectManager;
import com.alvilin.backend.manager.LogcatManager;
import com.alvilin.backend.manager.PushMessageManager;
import com.alvilin.backend.manager.PushMsgManager;
import com.alvilin.backend.manager.SplashManager;
import com.alvilin.backend.manager.VideoManager;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.eyeprotect.EyeProtectPreferences;
import com.alvilin.pluginservice.IPluginCallback;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.providers.VideoProvider;
import com.alvilin.weixin.WeixinManager;

import java.util.Map;

public class BackendService extends Service {

    /**
     * These manager fields are package-private and read directly by the binder and connection
     * classes; they are null until onCreate assigns them.
     */
    VideoManager                 hubManager;
    WeixinManager                weixinManager;
    LorvaNixManager              appManager;
    SplashManager                updateManager;
    EyeProtectManager            alarmManager;
    LogcatManager                statisticsManager;
    DataStatisticsManager        sessionManager;
    AppFileDownloadManager       downloadManager;
    PushMsgManager               mediaManager;
    PushMessageManager           pushManager;
    /**
     * Set by PluginServiceConnection when the bind completes and cleared on disconnect, so each
     * use here checks it for null first.
     */
    IPluginService pluginService;
    /** last known network state, broadcast when it changes */
    private boolean networkConnected = false;
    /** Clients told of each network change (NetworkMonitor). */
    final RemoteCallbackList<IPlayStateCallback> networkCallbacks = new RemoteCallbackList<IPlayStateCallback>();

    /** network changed listener **/
    private BroadcastReceiver networkReceiver;

    /**
     * Both objects keep a reference to this service; the single binder is what onBind hands to
     * every client.
     */
    private ServiceConnection pluginConnection = new PluginServiceConnection(this);
    public IBackendService.Stub binder = new BackendServiceBinder(this);

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Order matters: sessionManager must be created before bindService, because
     * PluginServiceConnection.onServiceConnected calls sessionManager.register().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        weixinManager    = new WeixinManager(this);
        statisticsManager            = new LogcatManager(this);
        hubManager           = new VideoManager(this);
        updateManager          = new SplashManager(this);
        downloadManager    = new AppFileDownloadManager(this);
        appManager              = new LorvaNixManager(this);
        mediaManager          = PushMsgManager.getInstance();
        pushManager           = PushMessageManager.getInstance(this);
        alarmManager      = new EyeProtectManager(this);
        hubManager.init();
        weixinManager.registerReceivers();
        statisticsManager.start();
        sessionManager = new DataStatisticsManager(this);
        sessionManager.start();
        updateManager.init();
        downloadManager.initMainHandler();
        appManager.start();
        alarmManager.start();
        pushManager.start();
        // Because networkConnected starts false, the first connectivity broadcast received while
        // online counts as a change and is announced.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, filter);
        // BIND_AUTO_CREATE starts PluginService if needed; the connection callback arrives later
        // on the main thread, so pluginService stays null until then.
        bindService(new Intent(this, PluginService.class), pluginConnection, Context.BIND_AUTO_CREATE);

        // Watches VideoProvider.CONTENT_RECORD including descendant URIs; the Handler made here is
        // tied to the main thread's looper.
        getContentResolver().registerContentObserver(VideoProvider.CONTENT_RECORD,
                true,
                new HistoryClickListener(this, new Handler()));

        EyeProtectPreferences.getInstance().init(getApplicationContext(), "EyeProtectBackend");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        weixinManager.unregisterReceivers();
        hubManager.release();
        sessionManager.unregister();
        statisticsManager.stop();
        updateManager.releaseHandler();
        // Unbinding does not trigger onServiceDisconnected, so pluginService keeps its last value
        // after this.
        unbindService(pluginConnection);
        downloadManager.destroy();
        appManager.stop();
        alarmManager.stop();
        pushManager.stop();
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }

    /**
     * Calls are dropped silently while the plugin service is not connected, and remote errors are
     * only printed.
     */
    public void removePluginListener(String path, IPluginCallback listener) {
        if (null != pluginService) {
            try {
                pluginService.removeListener(path, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addPluginListener(String path, IPluginCallback listener) {
        if (null != pluginService) {
            try {
                pluginService.addListener(path, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event is dropped if sessionManager has not yet been created in onCreate.
     */
    public void dispatchSessionEvent(Map event) {
        if (null != sessionManager) {
            sessionManager.sendSessionEvent(event);
        }
    }

    /** The name the eye-protect reports use for dispatchSessionEvent. */
    public void dispatchMap(Map event) {
        dispatchSessionEvent(event);
    }

    /**
     * Example: stored flag false and now online gives flag true, a NETWORK_CHANGE broadcast
     * carrying true and onNetworkStateChanged(true) on each callback; online with no change sends
     * only NETWORK_CHANGE_SAME; offline with no change sends nothing.
     */
    void checkNetworkState() {
        boolean isConnected = SystemUtil.isNetworkConnected(this);

        if (isConnected != networkConnected) {
            networkConnected = isConnected;
            // send out network change broadcast
            Intent changed = new Intent("alvilin.intent.action.NETWORK_CHANGE");
            changed.putExtra("intent.extra.NETWORK_STATE", networkConnected);
            sendBroadcast(changed);
            // beginBroadcast must be paired with finishBroadcast; each client's exception is
            // caught so one failing client neither stops the rest nor skips finishBroadcast.
            int n = networkCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    networkCallbacks.getBroadcastItem(i).onNetworkStateChanged(networkConnected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            networkCallbacks.finishBroadcast();
        } else if (isConnected) {
            Intent changed = new Intent("alvilin.intent.action.NETWORK_CHANGE_SAME");
            changed.putExtra("intent.extra.NETWORK_STATE_SAME", networkConnected);
            sendBroadcast(changed);
        }
    }
}
