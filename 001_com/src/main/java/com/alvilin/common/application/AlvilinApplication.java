/*
 * Starts and wires each process of the app. onCreate installs crash and DNS handling and settings,
 * then creates the static ServiceHelper with this object as a listener. The main process starts
 * the backend and plugin services, tracks foreground state and loads online and URL parameters
 * from the server, while the backend and plugin processes load only local parameters. Every
 * process then binds both services. When a binding arrives in the main process, the service is
 * handed the time service and other hooks, and ServiceBindHelper then runs any pending reset.
 */
package com.alvilin.common.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.IInterface;
import android.support.multidex.MultiDex;

import app.time.TimeService;
import app.crash.CrashHandler;
import app.dns.DnsControlHelper;
import app.setting.AlvilinSettingImpl;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.launcher.appdownload.AppBindUtil;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.tog.utils.TogHttpUtil;

import com.alvilin.ui.DisplayConstants;

/**
 * Process-wide application object. The instance and the service helper are static, so every static
 * getter returns null until onCreate has run. It builds on the older application class, whose
 * process set-up and static service API stay live under this one.
 */
public class AlvilinApplication extends com.alvilin.common.AlvilinApplication implements ServiceConnectionListener {
    @SuppressLint("StaticFieldLeak")
    private static AlvilinApplication sInstance;
    @SuppressLint("StaticFieldLeak")
    private static ServiceHelper sServiceHelper;
    private static final ServiceConnector sServiceConnector = new ServiceConnector();
    private static final EventDispatcher sEventDispatcher = new EventDispatcher();
    /**
     * Registered only in the main process, so in other processes sForeground keeps its default
     * false.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker(this);
    static boolean sForeground;

    /**
     * Finishes each non-null activity held by ActivityStack and then empties the stack; any
     * exception is printed and swallowed.
     */
    public static void finishAllActivities() {
        try {
            for (Activity activity : ActivityStack.getInstance()) {
                if (null != activity) {
                    activity.finish();
                }
            }
            ActivityStack.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads through sServiceHelper, so it needs onCreate to have run; it returns null while the
     * backend is not bound or after a disconnect.
     */
    public static IBackendService getBackend() {
        return sServiceHelper.getBackend();
    }

    public static AlvilinApplication getInstance() {
        return sInstance;
    }

    public static IPluginService getPluginService() {
        return sServiceHelper.getPlugin();
    }

    public static ServiceHelper getServiceHelper() {
        return sServiceHelper;
    }

    public static ServiceConnector getServiceConnector() {
        return sServiceConnector;
    }

    public static EventDispatcher getEventDispatcher() {
        return sEventDispatcher;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    private void initSettings() {
        AlvilinSettingProxy settings = AlvilinSettingProxy.getInstance();
        settings.init(new AlvilinSettingImpl());
    }

    private void initOnlineParams() {
        OnlineParamsLoader.readParamConfig(new SettingParamParser());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install in attachBaseContext loads the secondary dex files before onCreate, so
        // classes from them are available there.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getInstance() already returns this object while the older
        // set-up runs.
        sInstance = this;
        // The older set-up runs first, so the settings and service helper made below are the
        // ones left in place.
        super.onCreate();

        ApplicationInfo.init(getApplicationContext());

        CrashHandler.getInstance().install();

        DnsControlHelper.init(this);

        initSettings();

        // The helper must exist before addListener, startServices and bindServices below, which
        // all use it; adding this object as a listener routes every connection to
        // onServiceConnected.
        sServiceHelper = new ServiceHelper(this);
        sServiceHelper.addListener(this);

        // Only the main process starts the services, registers the lifecycle tracker and fetches
        // parameters from the server; the backend and plugin processes read locally stored
        // parameters instead.
        if (ApplicationInfo.isMainProcess()) {
            TimeService.init();
            sServiceHelper.startServices();
            DisplayConstants.init(this);
            //注册全局Activity回调
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
            OnlineParamsManager.getOnlineParamsFromServer();
            UrlParamsManager.getInstance().start2();
            PreLoadController.getInstance().init();
            //init online params
            this.initOnlineParams();
            ProgramFetcher.initCache(getCacheDir());
            CollectConfig.load();
            TogHttpUtil.getInstance().init(getApplicationContext());

        } else if (ApplicationInfo.isBackendProcess() || ApplicationInfo.isPluginProcess()) {
            ApplicationInfo.isBackendProcess();
            OnlineParamsManager.initLocalParams();
            UrlParamsManager.loadLocalParams();
        }
        // Runs in every process, after the main process has started the services; the binding uses
        // BIND_AUTO_CREATE, so it also creates a service that is not running.
        sServiceHelper.bindServices();
        /* umeng */
        UmengUtil.init(this);
        DnsControlHelper.loadConfig();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderManager.getInstance().clearMemory(this.getApplicationContext());
    }

    @Override
    public void onServiceConnected(int id, IInterface interf) {
        boolean isMainProcess = ApplicationInfo.isMainProcess();
        LogUtil.d("AlvilinApplication", "onServiceConnected -> id: "
                + id + " ,isMainProcess: " + isMainProcess);

        // Outside the main process, connections are only logged. Id 1 is the backend and id 2 the
        // plugin service, as sent by BackendConnection and PluginConnection.
        if (isMainProcess) {
            try {
                if (id == 1) {
                    IBackendService backend = (IBackendService) interf;
                    backend.setAgentCallback(TimeService.getTimeService());
                    AppBindUtil.setDownloader(backend);
                    backend.addListener(NotificationDispatcher.getBinder());
                } else if (id == 2) {
                    IPluginService plugin = (IPluginService) interf;
                    plugin.setTimeService(TimeService.getTimeService());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ServiceBindHelper.onBindService(id);
        }
    }

    @Override
    public void onServiceDisconnected(int id) {
    }

    @Override
    public void onTerminate() {
        ProgramFetcher.clearCache();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoaderManager.getInstance().preloadResource(this.getApplicationContext(), level);
    }
}
