/*
 * Application object for every process of the app; onCreate branches on which process it runs in
 * (main, live TV, backend or plugin). It starts and binds the backend and plugin services, keeps
 * the bound interfaces in static fields, and relays connect and disconnect events to registered
 * listeners. Static helpers use these interfaces for statistics, teardown and restart, and quietly
 * do nothing while a service is unbound. Activity lifecycle callbacks track the resumed activity
 * and the app's foreground state. A separate activity stack, filled by callers, backs top-activity
 * lookup and finish-all on the exit broadcast.
 */
package com.alvilin.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.notification.NotificationDispatcher;
import com.alvilin.common.notification.popup.PopupNotifyManager;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.app.AppBindUtil;
import com.alvilin.launcher.metro.MetroController;
import com.alvilin.livevideo.core.RecordCache;
import com.alvilin.media.MediaManager;
import com.alvilin.module.proxy.ServiceConnectionListener;
import com.alvilin.module.proxy.AlvilinSettingProxy;
import com.alvilin.module.setting.AlvilinSettingImpl;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;
import com.alvilin.plugincenter.misc.init.AbstractInitializer;
import com.alvilin.plugincenter.misc.init.InitializerLoader;
import com.alvilin.plugincenter.misc.statistic.StatisticConfig;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.util.dnscache.DNSPod;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlvilinApplication extends Launcher {

    private final static String TAG = "AlvilinApplication";
    /**
     * Created only in the main and live TV processes; the service connection callbacks touch it
     * only under the same process check.
     */
    private static PopupNotifyManager notificationHelper;
    private static BroadcastReceiver recordChangeReceiver;

    /**
     * Set when the backend binds and reset to null when it disconnects, so every static helper
     * checks it for null before calling through it.
     */
    static IBackendService backendService;

    private static IPluginService pluginService;

    public static IBackendService getBackendService() {
        return backendService;
    }

    public static IPluginService getPluginService() {
        return pluginService;
    }

    /**
     * Both lists stay null until the first add*Listener call creates them, which is why every loop
     * over them checks for null first.
     */
    private static List<ServiceConnectionListener> backendServiceListeners;
    private static List<ServiceConnectionListener> pluginServiceListeners;

    private static Context appContext;

    @Override
    public void onCreate() {
        LogUtil.v(TAG, "start boot application");
        // Launcher's own setup must run before the per-process work below.
        super.onCreate();
        // Only these two processes start the services explicitly; the bindService calls further
        // down still create them on demand through BIND_AUTO_CREATE in any process.
        if (ApplicationInfo.isMainProcess() || ApplicationInfo.isLiveTvProcess()) {
            startService(new Intent(this, BackendService.class));
            startService(new Intent(this, PluginService.class));
            notificationHelper = new PopupNotifyManager(this);
        }
        // The next four steps run in every process, whatever its role.
        DNSPod.init(this);
        MediaManager.setOnParseEventListener(parseEventListener);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        AlvilinSettingProxy.getInstance().init(new AlvilinSettingImpl());
        if (ApplicationInfo.isMainProcess()) {
            OnlineParamsManager.getOnlineParamsFromServer();
            UrlParamsManager.getInstance().start2();
            MetroController.getInstance();
            // Runs only in the main process. Each integer setting in the fetched JSON is compared
            // with the copy saved on the last run, and only new or changed keys are applied.
            OnlineParamsLoader.readParamConfig(new ParamParser("alvilin_setting", true) {
                @Override
                public void parse(String content) {
                    try {
                        LogUtil.t(TAG, "setting content : " + content);
                        if (!StringUtil.isEmpty(content)) {
                            JSONObject json = new JSONObject(content);
                            String localSetting = readLocalSetting();
                            LogUtil.t(TAG, "local setting string : " + localSetting);
                            // An empty or unreadable local file counts as no earlier copy, so
                            // every fetched key is applied.
                            JSONObject localJson = StringUtil.isEmpty(localSetting) ? null : new JSONObject(localSetting);
                            JSONArray names = json.names();
                            for (int i = 0; i < names.length(); i++) {
                                String key = names.getString(i);
                                // A value that is missing or not a number becomes -1, and a key
                                // missing from the local copy also reads as -1. Example: fetched
                                // {"a":1,"b":0} against local {"a":1,"b":2} applies only b=0;
                                // fetched {"c":-1} against a local file without c applies nothing.
                                int value = json.optInt(key, -1);
                                if (localJson == null || value != localJson.optInt(key, -1)) {
                                    // param changed
                                    AppSetting.changeSetting(AlvilinApplication.this, key, value);
                                }
                            }
                            // Saved only after the comparison, so the next launch compares against
                            // this content; empty content skips both the apply step and the save.
                            FileUtil.writeCache(AlvilinApplication.this, "alvilin_setting.json", content, "");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            ProgramFetcher.initCache(getCacheDir());
            StatisticConfig.loadConfig();
        }
        // These processes load the parameters stored locally instead of fetching them from the
        // server.
        if (ApplicationInfo.isBackendProcess() || ApplicationInfo.isPluginProcess()) {
            OnlineParamsManager.initLocalParams();
            UrlParamsManager.loadLocalParams();
            UrlParamsModel.init();
        }
        if (ApplicationInfo.isLiveTvProcess()) {
            OnlineParamsManager.getOnlineParamsFromServer();
            UrlParamsManager.getInstance().start2();
        }
        // register exit application receiver to kill all process
        if (!ApplicationInfo.isBackendProcess()) {
            IntentFilter exitFilter = new IntentFilter("com.alvilin.ExitApplication");
            registerReceiver(exitReceiver, exitFilter);
        }
        // bind backend service
        Intent serviceIntent = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
        // An implicit service intent must name a package before bindService accepts it on Android
        // 5.0 and later.
        serviceIntent.setPackage(this.getPackageName());
        // Every process binds, including the backend process itself, so getBackendService works in
        // each of them once connected.
        bindService(serviceIntent, backendConnection, BIND_AUTO_CREATE);
        // bind plugin service
        bindPluginService();

        // The initializer runs off the main thread so onCreate does not wait for it; any Throwable
        // is caught so a failed initializer cannot crash the process.
        new Thread() {

            @Override
            public void run() {
                try {
                    Context context = AlvilinApplication.this;
                    AbstractInitializer initializer = InitializerLoader.getInitializer(context);
                    if (initializer != null) {
                        initializer.initialize(context);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
        if (ApplicationInfo.isMainProcess()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("alvilin.intent.action.RECORD_CHANGE");
            recordChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Broadcasts that arrive before the backend is bound are ignored; the
                        // bookmarks are loaded anyway when the connection comes up.
                        if (backendService != null) {
                            RecordCache.getInstance().updateRecords(backendService.getBookmarks());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            registerReceiver(recordChangeReceiver, filter);
        }
    }

    public static PopupNotifyManager getNotificationHelper() {
        return notificationHelper;
    }

    private ServiceConnection backendConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared before the listeners are notified so any of them that queries
            // getBackendService sees the disconnected state.
            backendService = null;
            if (backendServiceListeners != null && backendServiceListeners.size() > 0) {
                for (int i = 0; i < backendServiceListeners.size(); i++) {
                    backendServiceListeners.get(i).onServiceDisconnected();
                }
            }
            if (ApplicationInfo.isMainProcess() || ApplicationInfo.isLiveTvProcess()) {
                notificationHelper.onServiceDisconnected2();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                backendService = IBackendService.Stub.asInterface(service);

                if (backendService != null) {
                    if (ApplicationInfo.isMainProcess() || ApplicationInfo.isLiveTvProcess()) {
                        // If an activity was already resumed when the backend connected, the
                        // backend is told to mute right away.
                        if (resumedActivity != null) {
                            backendService.setMuted(true);
                        }
                        notificationHelper.onServiceConnected2(backendService);
                    }
                    // Listeners run after the notification helper has the new interface and before
                    // the main-process setup below.
                    if (backendServiceListeners != null && backendServiceListeners.size() > 0) {
                        for (int i = 0; i < backendServiceListeners.size(); i++) {
                            backendServiceListeners.get(i).onServiceConnected();
                        }
                    }
                    if (ApplicationInfo.isMainProcess()) {
                        AppBindUtil.setBackend(backendService);
                        backendService.registerNotifyStub(NotificationDispatcher.getBinder());
                        // First load of the record cache in the main process; later refreshes come
                        // from the RECORD_CHANGE receiver.
                        RecordCache.getInstance().updateRecords(backendService.getBookmarks());
                    }
                }
                LogUtil.i(TAG, "bind  service >>>>>>> " + backendService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ServiceConnection pluginConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pluginService = null;
            if (pluginServiceListeners != null && pluginServiceListeners.size() > 0) {
                for (int i = 0; i < pluginServiceListeners.size(); i++) {
                    pluginServiceListeners.get(i).onServiceDisconnected();
                }
            }
            // The plugin service is bound again at once after it is lost.
            bindPluginService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                pluginService = IPluginService.Stub.asInterface(service);

                LogUtil.i(TAG, "bound service >>>>>>> " + pluginService);
                if (pluginServiceListeners != null && pluginServiceListeners.size() > 0) {
                    for (int i = 0; i < pluginServiceListeners.size(); i++) {
                        pluginServiceListeners.get(i).onServiceConnected();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onTerminate() {
        // Only the record receiver is unregistered here, and only if this is the main process that
        // created it.
        if (recordChangeReceiver != null) {
            unregisterReceiver(recordChangeReceiver);
        }
        super.onTerminate();
    }

    private void bindPluginService() {
        Intent intent = new Intent(this, PluginService.class);
        bindService(intent, pluginConnection, BIND_AUTO_CREATE);
    }

    /**
     * Ordered oldest to newest, so the last element is the top. Filled only by addActivity,
     * moveActivityToTop and removeActivity; the lifecycle callbacks below never touch it.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    public static void addActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            // The same activity can be added twice, since there is no duplicate check here.
            activityStack.addLast(activity);
            LogUtil.d(TAG, "Activity added to stack: " + activity);
        }
    }

    public static void removeActivity(Activity activity) {
        // The contains check keeps an absent activity from being logged as removed; remove then
        // drops only its first occurrence.
        if (activity != null && activityStack != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
            LogUtil.d(TAG, "Activity removed from stack: " + activity);
        }
    }

    /**
     * get the current top activity
     *
     * @return top activity
     */
    public static Activity getTopActivity() {
        return (activityStack != null && activityStack.size() > 0) ? activityStack.getLast() : null;
    }

    /**
     * An activity not in the stack is appended. On an empty stack getLast throws; the exception is
     * caught and nothing is added. Not static: the application class of the livevideo package,
     * built on this one, keeps its own stack under the same name.
     */
    public void moveActivityToTop(Activity activity) {
        try {
            if (activity != null && activityStack != null && !activity.equals(activityStack.getLast())) {
                activityStack.remove(activity);
                activityStack.addLast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onActivityResumed and cleared in onActivityPaused, so it is null while no activity is
     * between those two calls.
     */
    private static Activity resumedActivity = null;

    public static boolean isResumedActivity(Activity activity) {
        // Compares references, so passing null returns true while no activity is resumed.
        return activity == resumedActivity;
    }
    
    public static Activity getResumedActivity() {
    	return resumedActivity;
    }

    /**
     * Changed only by the lifecycle callbacks; each change from false to true, or true to false,
     * notifies every foreground listener once.
     */
    private static boolean appInForeground = false;

    public static boolean isAppInForeground() {
        return appInForeground;
    }
    public static void reportStat(Map<String, Object> map) {
        try {
            // Maps without a non-null "stat_id" entry, or calls made while the backend is unbound,
            // are dropped without any signal to the caller.
            if (backendService != null && map != null && map.get("stat_id") != null) {
                backendService.sendStat(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportStats(List<Map<String, Object>> listMap) {
        try {
            if (backendService != null && listMap != null) {
                backendService.setList(listMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot: the next onActivityPaused reads it, forces a background report and resets it to
     * false.
     */
    private static boolean appSwitchFlag = false;

    public static void setAppSwitchFlag() {
        appSwitchFlag = true;
    }

    /**
     * Listeners run in the order they were added; adding the same one twice makes it run twice.
     */
    private static ArrayList<AppForegroundListener> foregroundListeners = new ArrayList<AppForegroundListener>();

    public static void addForegroundListener(AppForegroundListener listener) {
        if (listener != null) {
            foregroundListeners.add(listener);
        }
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            // Reports background only when the pause handler has not already done so and the
            // system check says the app has left the foreground.
            boolean foreground = com.alvilin.base.util.SystemUtil.isAppForground(AlvilinApplication.this);
            LogUtil.t(TAG, "onActivityStopped:" + activity + ". is app foreground flag:" + foreground);
            if (appInForeground && !foreground) {
                appInForeground = false;
                for (AppForegroundListener listener : foregroundListeners) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.t(TAG, "onActivityStarted:" + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

		@Override
		public void onActivityResumed(Activity activity) {
			LogUtil.t(TAG, "onActivityResumed:" + activity);
			resumedActivity = activity;
			// Only the first resume after a background report notifies listeners; resuming another
			// activity while in foreground changes just resumedActivity.
			if (!appInForeground) {
    			appInForeground = true;
    			for (AppForegroundListener listener : foregroundListeners) {
        			listener.onForeground();
    			}
            }
		}

		@Override
		public void onActivityPaused(Activity activity) {
			boolean isAppForeground = com.alvilin.base.util.SystemUtil.isAppForground(AlvilinApplication.this);
			LogUtil.t(TAG, "onActivityPaused:" + activity + ". is app foreground flag:" + isAppForeground + ". app switch flag:" + appSwitchFlag);
			resumedActivity = null;
			// While the system still sees the app in front and no switch was flagged, a pause is
			// taken as a move between the app's own activities and nothing is reported.
			if (isAppForeground && !appSwitchFlag) {
				return;
			}
			// A background report from here sets appInForeground to false, so the next resume
			// raises onForeground again and onActivityStopped does not report background a second
			// time.
			appSwitchFlag = false;
			appInForeground = false;
            for (AppForegroundListener listener : foregroundListeners) {
                listener.onBackground();
            }
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			LogUtil.t(TAG, "onActivityCreated:" + activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			LogUtil.t(TAG, "onActivityDestroyed:" + activity);
		}
    };
    
    public static void finishAllActivities() {
        try {
            // Finishes every stacked activity, then empties the stack; activities that were never
            // added are left running.
            if (activityStack != null) {
                for (Activity activity : activityStack) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                activityStack.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter, so only the exit action ever leads to finishing
            // activities and preparing to kill the process.
            if (intent != null && "com.alvilin.ExitApplication".equals(intent.getAction())) {
                try {
                    finishAllActivities();
                    SystemUtil.prepareKillProcess(AlvilinApplication.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Each service is handled in its own try block, so a failure in the backend call does not keep
     * the plugin service from being disposed.
     */
    public static void disposeServices() {
        if (backendService != null) {
            try {
                backendService.clearAllChannels();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pluginService != null) {
            try {
                pluginService.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as disposeServices, but it stops the backend channels instead of clearing them
     * and restarts the plugin service instead of disposing it.
     */
    public static void restartServices() {
        if (backendService != null) {
            try {
                backendService.stopAllChannels();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pluginService != null) {
            try {
                pluginService.restart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface AppForegroundListener {

        void onForeground();

        void onBackground();
    }

    public static void reportRawStat(Map map) {
        if (backendService != null) {
            try {
                // Passes the map as given, with none of the "stat_id" checks that reportStat
                // makes.
                backendService.setMap(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the list on first use. A listener added while the backend is already bound gets
     * onServiceConnected at once, so it never misses an earlier connection.
     */
    public static void addBackendListener(ServiceConnectionListener listener) {
        if (backendServiceListeners == null) {
            backendServiceListeners = new ArrayList<ServiceConnectionListener>();
        }
        backendServiceListeners.add(listener);
        if (backendService != null) {
            listener.onServiceConnected();
        }
    }

    public static void addPluginListener(ServiceConnectionListener listener) {
        if (pluginServiceListeners == null) {
            pluginServiceListeners = new ArrayList<ServiceConnectionListener>();
        }
        pluginServiceListeners.add(listener);
        if (pluginService != null) {
            listener.onServiceConnected();
        }
    }

    /**
     * List.remove(Object) drops only the first match, so a listener added twice keeps one entry.
     */
    public static void removeBackendListener(ServiceConnectionListener listener) {
        if (backendServiceListeners != null && backendServiceListeners.size() > 0) {
            backendServiceListeners.remove(listener);
        }
    }

    public static void removePluginListener(ServiceConnectionListener listener) {
        if (pluginServiceListeners != null && pluginServiceListeners.size() > 0) {
            pluginServiceListeners.remove(listener);
        }
    }

    private static BasicMediaParser.OnParseEventListener parseEventListener = new BasicMediaParser.OnParseEventListener() {

        @Override
        public void onParseEvent(String event, JSONObject data) {
            // A plugin load failure reloads the plugin named by "parser_tag" if the plugin service
            // is bound; "need_kill_process" only sets a flag and kills nothing here.
            if ("plugin_load_error".equals(event)) {
                try {
                    String tag = data.optString("parser_tag");
                    if (StringUtil.isNotEmpty(tag) && pluginService != null) {
                        pluginService.reloadPlugin(tag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("need_kill_process".equals(event)) {
                SystemUtil.sNeedKillProcess = true;
            }
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public AlvilinApplication() {
        super();
        // Set in the constructor, before onCreate, so getAppContext works as soon as the instance
        // exists.
        appContext = this;
    }

    /**
     * Returns an empty string on any failure, including a missing file; the caller's emptiness
     * check then treats that as having no earlier copy.
     */
    final String readLocalSetting() {
        String ret = "";
        try {
            ret = StringUtil.getStringFromInputStream(openFileInput("alvilin_setting.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
