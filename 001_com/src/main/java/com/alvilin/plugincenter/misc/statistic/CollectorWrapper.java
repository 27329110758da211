/*
 * Dispatches collected statistics data and online-parameter tasks to one lazily created Collector.
 * The Collector is either a plugin class bundled locally or a class loaded from a downloaded jar
 * through DexClassLoader. The class-wide fields collector and collectorVersion are shared, and the
 * synchronized getCollector and updateCollector methods guard them. Versions come from the plugin
 * config's update info, and -1 stands for unknown. The local copy wins ties, and updateCollector
 * swaps in a newer server build only after a collector exists.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;
import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.PluginManager;
import com.alvilin.plugincenter.service.updater.config.PluginConfig;
import com.alvilin.pluginservice.version.PluginVersionInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计收集各种数据接口
 */
public final class CollectorWrapper {

    /**日志标签*/
    private static final String TAG = "CollectorWrapper";
    /**collector对象*/
    private static Collector collector;
    /**collector版本号*/
    private static int collectorVersion = -1;

    /**
     * 派发需要收集的原始数据
     */
    public static void collectData(Map<String,Object> content) {
        // The collector may be created here on first use. If both loads fail, the data is dropped
        // with a debug log, and the next call retries because collector stays null.
        Collector collector = getCollector();
        if (collector == null || content == null) {
            Log.d(TAG, "collector create failed or content is null ignore : " + content);
        } else {
            collector.collectOriginalData(content);
        }
    }

    public static void collectData(List<Map<String, Object>> datas) {
        Collector collector = getCollector();
        if (collector == null || datas == null) {
            Log.d(TAG, "collector create failed or content is null ignore : " + datas);
        } else {
            collector.collectOriginalData(datas);
        }
    }

    /**
     * 设置在线参数给统计收集数据
     * @param onlineParams  在线参数的字段串
     */
    public static void setOnlineParams(String onlineParams){
        // A null or empty string returns before any collector is created.
        if(StringUtil.isEmpty(onlineParams)){
            Log.d(TAG, "online params is empty......");
            return;
        }
        Collector collector = getCollector();
        if(collector != null){
            Map<String,Object> content = new HashMap<String, Object>();
            content.put("online_params", onlineParams);
            collector.executeTask("set_online_params", content);
        }
    }

    /**
     * 更新统计收集框架
     */
    public static synchronized void updateCollector() {
        // Does nothing before the first getCollector call, so first creation always goes through
        // getCollector.
        if (collector != null) {
            int version = getServerVersion();
            // The comparison is strict: with current version 3, a server version of 3 keeps the
            // current collector and 4 reloads it. A missing server version (-1) never triggers an
            // update.
            if (version > collectorVersion) {
                Collector serverCollector = loadServerCollector(ApplicationInfo.sContext);
                // On a failed load, the old collector keeps running with its version unchanged,
                // although loadServerCollector may already have deleted the plugin config.
                if (serverCollector != null) {
                    // The old collector exits before the reference is replaced, so two never run
                    // after the swap.
                    collector.exit();
                    collector = serverCollector;
                    collectorVersion = version;
                    Log.d(TAG, "update collector to version :" + version);
                }
            } else {
                Log.d(TAG, "collector not updated do nothing.");
            }
        }
    }

    /**
     * 获取统计收集框架
     */
    private static synchronized Collector getCollector() {
        if (collector == null) {
            int serverVersion = getServerVersion();
            // Stays -1 when no local version info exists.
            int localVersion = -1;
            PluginVersionInfo localVersionInfo = PluginManager.getLocalVersionInfo("alvilin_data_collect");
            if (localVersionInfo != null) {
                localVersion = localVersionInfo.getVersionCode();
            }
            Log.v(TAG, "local collect version:" + localVersion + "  server version  " + serverVersion);
            // Local 5 against server 5 picks local, and so does -1 against -1. If the local load
            // fails in this branch, the server is not tried, and collector stays null until the
            // next call.
            if (localVersion >= serverVersion) {
                collector = loadLocalCollector();
                if (collector != null) {
                    // The version is recorded only on success, so it stays -1 while collector is
                    // null.
                    collectorVersion = localVersion;
                }
                Log.d(TAG, "create local creator:" + collector);
            } else {
                collector = loadServerCollector(ApplicationInfo.sContext);
                if (collector != null) {
                    collectorVersion = serverVersion;
                    Log.d(TAG, "create server collector:" + collector);
                } else {
                    // This is the fallback after a failed server load. The local version is
                    // recorded, so a later updateCollector sees the higher server version and
                    // tries again.
                    collector = loadLocalCollector();
                    if (collector != null) {
                        collectorVersion = localVersion;
                        Log.d(TAG, "create server creator failed use local:" + collector);
                    }
                }
            }
        }
        return collector;
    }

    /**
     * 从服务器中取出版本号
     */
    private static int getServerVersion() {
        int version = -1;
        PluginConfig config = PluginManager.getPluginConfig(ApplicationInfo.sContext, "alvilin_data_collect");
        if(config!=null){
            Map<String, String> updateInfo = config.getUpdateInfo();
            if(updateInfo != null){
                version = parseVersion(updateInfo.get("version"));
            }
        }
        return version;
    }

    /**
     * 把版本号转成整数，失败返回-1
     */
    private static int parseVersion(String versionName) {
        int version = -1;
        try {
            if (StringUtil.isNotEmpty(versionName)) {
                // A non-integer such as "1.2" throws NumberFormatException, which is caught, so
                // the result stays -1.
                version = Integer.valueOf(versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 从下载的插件包中加载collector，失败时删除插件配置
     */
    private static Collector loadServerCollector(Context context){
        File zipFile = null;
        File optDexFile = null;
        try {
            PluginConfig config = PluginManager.getPluginConfig(context, "alvilin_data_collect");
            // A config whose plugin is not ready returns null here without reaching the config
            // deletion at the end.
            if(config != null && !PluginManager.isPluginReady(context, config)){
                return null;
            }
            if(config != null && config.getDownloadInfo() != null){
                String path = config.getDownloadInfo().getFilePath();
                if(StringUtil.isNotEmpty(path)){
                    zipFile = new File(path);
                    // The dex file path is the jar's name with ".jar" replaced by ".dex" in the
                    // private "odex" directory. It is used only for cleanup on failure.
                    optDexFile = new File(context.getDir("odex", Context.MODE_PRIVATE),
                            config.getDownloadInfo().getName().replace(".jar", ".dex"));
                    String className = config.getValue("class_name");
                    if (StringUtil.isNotEmpty(className)) {
                        // Loads from the jar with the odex directory as optimized output, the
                        // jar's folder as library path and the app loader as parent. The named
                        // class must take a Context constructor and implement Collector, or the
                        // reflection or cast throws.
                        return (Collector) new DexClassLoader(
                                zipFile.getAbsolutePath(),
                                context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                                zipFile.getParent(),
                                context.getClassLoader()).loadClass(className)
                                .getConstructor(Context.class).newInstance(context);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure during loading removes the downloaded jar and its optimized dex file.
            e.printStackTrace();
            FileUtil.deleteFile(zipFile);
            FileUtil.deleteFile(optDexFile);
        }
        // Reached when the config, download info, path or class name is missing, or when loading
        // threw. In each of these cases the config is deleted.
        PluginManager.deletePluginConfig(context, "alvilin_data_collect");
        LogUtil.i(TAG, "delete collect config : alvilin_data_collect");
        return null;
    }

    /**
     * 加载本地自带的collector
     */
    private static Collector loadLocalCollector() {
        try {
            // Looks up the local class by the same plugin name. It needs a constructor taking
            // Context.
            Class<?> localclzz = PluginManager.getLocalPluginClass(ApplicationInfo.sContext, "alvilin_data_collect");
            Log.i(TAG, "local class >>>> "+ localclzz);
            if (localclzz != null) {
                Collector c = (Collector) localclzz.getConstructor(Context.class)
                        .newInstance(ApplicationInfo.sContext);
                Log.i(TAG, "getLocal collector >>>> " + c);
                return c;
            }
        } catch (Throwable t) {
            // Reflection and construction failures are swallowed, and the method returns null.
            t.printStackTrace();
        }
        return null;
    }
}
