/*
 * Finds, restores and loads plugin code for the app, both dex/jar classes and native .so files. A
 * static block fills pluginInfos from the bundled asset plugin_list.json and may read a
 * LocalConfig override from a debug JSON file on external storage. Each installed plugin is
 * described by a JSON PluginItem record in the multi-process "plugin_info" shared preferences.
 * loadPluginClass and findSoFile read that record and run isPluginValid and ensurePluginFile so
 * that each listed file exists with its expected MD5, restoring from a .back file, the sdcard, the
 * data dir, the lib dir or raw resources. They then check the minimum versions from pluginInfos
 * and drop the record when a check fails. loadDefaultPluginClass instead copies a built-in raw
 * resource into a private directory and loads it from there.
 */
package com.alvilin.plugincenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.updater.plugin.PluginFile;
import com.alvilin.plugincenter.service.updater.plugin.PluginItem;
import com.alvilin.pluginservice.config.DefaultPlugin;
import com.alvilin.pluginservice.config.LocalConfig;
import com.alvilin.pluginservice.config.PluginListItem;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class PluginUtil {
    /**
     * Keyed by plugin name from plugin_list.json. Each entry supplies minimum file versions and an
     * optional built-in default plugin. Filled only in the static block; getPluginMap returns this
     * same map.
     */
    private static final Map<String, PluginListItem> pluginInfos;
    /**
     * Parsed from <external storage>/Debug/plugin_config.json; stays null when that file is
     * absent, empty or unparsable.
     */
    public static LocalConfig localConfig;

    static {
        pluginInfos = new HashMap();
        localConfig = null;

        // Runs first so pluginInfos is filled before any static method uses it. It needs
        // ApplicationInfo.getContext() to work at class-load time; otherwise the error is caught
        // inside and the map stays empty.
        loadPluginListFromAssets();

        String configJson;
        try {
            configJson = StringUtil.getStringFromFile(Environment.getExternalStorageDirectory() + "/Debug/plugin_config.json");
        } catch (Throwable e) {
            e.printStackTrace();
            configJson = null;
            LogUtil.e("PluginUtil", "Some wrong occured while reading the local plugin_config.json in sdcard, ignore it.");
        }

        // A null or empty file content skips parsing and leaves localConfig null.
        if (!StringUtil.isNotEmpty(configJson)) {
            PluginUtil.localConfig = null;
        } else {
            Gson gson = new Gson();
            try {
                localConfig = gson.fromJson(configJson, LocalConfig.class);
            } catch (Throwable e) {
                e.printStackTrace();
                localConfig = null;
                LogUtil.e("PluginUtil", "Some wrong occured while parsing the local plugin_config.json in sdcard, ignore it.");
            }
        }
        LogUtil.v("PluginUtil", "LocalConfig = " + localConfig);
    }

    private static void loadPluginListFromAssets() {
        try {
            String json = StringUtil.getStringFromInputStream(ApplicationInfo.getContext().getAssets().open("plugin_list.json", AssetManager.ACCESS_STREAMING));
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<PluginListItem> type so Gson builds typed items
            // rather than plain maps.
            Type listType = new TypeToken<List<PluginListItem>>() {
            }.getType();
            List<PluginListItem> list = (List<PluginListItem>) gson.fromJson(json, listType);
            if (!CollectionUtil.isEmpty(list)) {
                for (PluginListItem pluginListItem : list) {
                    // Null entries are skipped; if two entries share a name, the later one
                    // replaces the earlier.
                    if (pluginListItem != null) {
                        pluginInfos.put(pluginListItem.getName(), pluginListItem);
                    }
                }
            }
        } catch (Throwable throwable) {
            // A missing asset or bad JSON leaves the map empty, and the map is partly filled if
            // the failure happens mid-loop. Later lookups then get null entries.
            throwable.printStackTrace();
        }
    }

    public static Map<String, PluginListItem> getPluginMap() {
        return pluginInfos;
    }

    /**
     * 加载对应插件
     *
     * @param context  上下文
     * @param pluginId 插件ID
     * @return 插件Class
     */
    public static Class<?> loadPluginClass(Context context, String pluginId) {
        Class<?> pluginClass = null;
        if ((context == null) || StringUtil.isEmpty(pluginId)) {
            return null;
        }
        try {
            // May be null when the plugin is not in the bundled list; the minimum-version check
            // below is then skipped.
            PluginListItem pluginListItem = pluginInfos.get(pluginId);
            PluginItem pluginItem = getPluginConfig(context, pluginId);
            // isPluginValid may also restore missing files. If any listed file cannot be made
            // present with the right MD5, the record is removed so getPluginConfig returns null
            // next time.
            if (!isPluginValid(context, pluginItem)) {
                context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).apply();
                return null;
            }

            PluginFile pluginFile = pluginItem.getDexFile();
            if ((pluginFile != null) && StringUtil.isNotEmpty(pluginFile.getName()) && StringUtil.isNotEmpty(pluginFile.getDestPath())) {
                int dexVersion = pluginFile.getVersion();
                // Example: a dex at version 3 against a minimum of 5 returns null. Unlike the
                // other failures here, the stored record is kept.
                if (pluginListItem != null && dexVersion < pluginListItem.getMinVersion(pluginFile.getName())) {
                    return null;
                }
            } else {
                context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).apply();
                return null;
            }

            String pluginFileName = pluginFile.getName();
            try {
                if ((context != null) && !StringUtil.isEmpty(pluginFileName)) {
                    if (pluginFileName.endsWith("jar")) {
                        // e.g. plugin.jar becomes plugin.dex; String.replace changes every
                        // occurrence of "jar" in the name, not just the ending.
                        pluginFileName = pluginFileName.replace("jar", "dex");
                    }
                    // Any existing optimized file of that name in the private odex directory is
                    // deleted before loading, so DexClassLoader rebuilds it from the current
                    // plugin file.
                    File odexFile = new File(context.getDir("odex", Context.MODE_PRIVATE), pluginFileName);
                    if (odexFile.exists()) {
                        odexFile.delete();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            File pluginDestFile = new File(pluginFile.getDestPath());
            String className = pluginItem.getProperty("class_name");
            if (pluginDestFile.exists() && StringUtil.isNotEmpty(className)) {
                try {
                    // Native libraries are searched in the plugin file's own directory. The app
                    // class loader is the parent, so plugin classes can resolve host classes.
                    DexClassLoader dexClassLoader = new DexClassLoader(pluginDestFile.getAbsolutePath(), context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(), pluginDestFile.getParent(), context.getClassLoader());
                    pluginClass = dexClassLoader.loadClass(className);
                    // loadClass throws rather than returning null for a missing class; that
                    // ClassNotFoundException falls through to the record removal below.
                    if (pluginClass != null) {
                        LogUtil.d("PluginUtil", "Load " + pluginClass);
                        return pluginClass;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the destination file is missing, class_name is empty or the class was
            // not found. The record is removed and null is returned.
            context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).apply();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                // The cleanup has its own try so that a second failure is also swallowed and the
                // method still returns.
                context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).apply();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return pluginClass;
    }

    /**
     * 加载随应用内置在raw资源中的默认插件
     *
     * @param context  上下文
     * @param pluginId 插件ID
     * @return 插件Class
     */
    public static Class<?> loadDefaultPluginClass(Context context, String pluginId) {
        Class pluginClass = null;
        try {
            // Null when the plugin is unknown, has no default descriptor, or its raw resource
            // could not be copied out.
            Pair<DefaultPlugin, File> pluginAndDexFile = preparePluginFile(context, pluginId);
            if (pluginAndDexFile == null) return null;
            String className = pluginAndDexFile.first.getClassName();
            File dexFile = pluginAndDexFile.second;
            //dex下面的odex存储目录
            File odexFile = context.getDir("odex", Context.MODE_PRIVATE);
            //获取libs路径
            String libPath = FileUtil.getInternalFileDir().getParent() + File.separator + "lib";
            // Unlike loadPluginClass, native libraries come from the app's lib directory beside
            // the internal files directory, and no old odex file is deleted first.
            DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(), odexFile.getAbsolutePath(), libPath, context.getClassLoader());
            pluginClass = dexClassLoader.loadClass(className);
            if (pluginClass != null) {
                LogUtil.d("PluginUtil", "Load default " + pluginClass);
            }
        } catch (Throwable e) {
            // Any failure, including a missing class, leaves the result null.
            e.printStackTrace();
        }
        return pluginClass;
    }

    /**
     * 从raw资源中准备插件文件，md5不一致时重新拷贝
     *
     * @param context  上下文
     * @param pluginId 插件ID
     * @return 插件描述,文件
     */
    private static Pair<DefaultPlugin, File> preparePluginFile(Context context, String pluginId) {
        Pair pluginAndFile;
        if ((context == null) || StringUtil.isEmpty(pluginId)) {
            return null;
        }
        try {
            PluginListItem pluginListItem = pluginInfos.get(pluginId);
            if (pluginListItem == null) {
                return null;
            }
            DefaultPlugin pluginDescriptor = pluginListItem.getDefaultPlugin();
            if (pluginDescriptor == null) {
                return null;
            }
            String pluginName = pluginDescriptor.getName();
            String pluginDirName = pluginDescriptor.getDir();
            String rawResourceName = pluginDescriptor.getFile();
            int rawResId = 0;
            if (StringUtil.isNotEmpty(rawResourceName)) {
                // getIdentifier returns 0 when no raw resource of that name exists; that, or any
                // empty descriptor field, ends preparation with null.
                rawResId = context.getResources().getIdentifier(rawResourceName, "raw", context.getPackageName());
            }
            if (!StringUtil.isNotEmpty(pluginName) || !StringUtil.isNotEmpty(rawResourceName) || !StringUtil.isNotEmpty(pluginDirName) || rawResId == 0) {
                return null;
            }
            // The copy goes into a private app directory named by the descriptor's dir, under the
            // descriptor's file name.
            File dexFile = new File(context.getDir(pluginDirName, Context.MODE_PRIVATE), pluginName);
            if (dexFile.exists()) {
                try {
                    String dexFileMd5 = Md5Util.getMD5StringOfFile(dexFile);
                    String rawFileMd5 = Md5Util.getMD5StringOfInputStream(context.getResources().openRawResource(rawResId));
                    // An existing copy whose MD5 differs from the raw resource is deleted, so it
                    // is copied again below. If the copy's MD5 comes back empty, the file is kept.
                    if (StringUtil.isNotEmpty(dexFileMd5) && !dexFileMd5.equalsIgnoreCase(rawFileMd5)) {
                        dexFile.delete();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (!dexFile.exists()) {
                try {
                    // Copy errors are swallowed; the exists check that follows decides whether a
                    // pair is returned.
                    FileUtil.copy(context.getResources().openRawResource(rawResId), new FileOutputStream(dexFile));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (dexFile.exists()) {
                pluginAndFile = new Pair(pluginDescriptor, dexFile);
            } else {
                pluginAndFile = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            pluginAndFile = null;
        }
        return pluginAndFile;
    }

    public static File getSoFile(Context context, String pluginId) {
        return findSoFile(context, pluginId);
    }

    private static File findSoFile(Context context, String pluginId) {
        if ((context == null) || StringUtil.isEmpty(pluginId)) {
            return null;
        }
        try {
            PluginListItem pluginListItem = pluginInfos.get(pluginId);
            PluginItem pluginItem = getPluginConfig(context, pluginId);
            if (!isPluginValid(context, pluginItem)) {
                // Uses commit(), which writes synchronously, while loadPluginClass removes records
                // with apply().
                context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).commit();
                return null;
            }
            PluginFile pluginFile = pluginItem.getSoFile();
            // The .so entry needs a non-negative version and a name. When the plugin is in the
            // bundled list, its version must also reach the minimum; e.g. version 2 against a
            // minimum of 2 passes.
            if ((pluginFile != null) && (pluginFile.getVersion() >= 0) && StringUtil.isNotEmpty(pluginFile.getName()) && ((pluginListItem == null) || (pluginFile.getVersion() >= pluginListItem.getMinVersion(pluginFile.getName())))) {
                if (StringUtil.isNotEmpty(pluginFile.getDestPath())) {
                    File soFile = new File(pluginFile.getDestPath());
                    if (soFile.exists()) {
                        LogUtil.d("PluginUtil", "load so " + soFile);
                        return soFile;
                    }
                }
            }
            // Every failed condition removes the record, including a version below the minimum,
            // which loadPluginClass handles differently.
            context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).commit();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS).edit().remove(pluginId).commit();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

    public static PluginItem getPluginConfig(Context context, String pluginId) {
        PluginItem pluginItem;
        if ((context == null) || StringUtil.isEmpty(pluginId)) {
            return null;
        }
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
            // A missing key yields the empty default, which maps to a null item.
            String json = sharedPreferences.getString(pluginId, "");
            if (StringUtil.isEmpty(json)) {
                pluginItem = null;
            } else {
                Gson gson = new Gson();
                pluginItem = gson.fromJson(json, PluginItem.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (sharedPreferences != null) {
                // A record Gson cannot parse is deleted, so it does not fail again on every later
                // lookup.
                sharedPreferences.edit().remove(pluginId).commit();
            }
            LogUtil.e("PluginUtil", "Error occured while parsing gson in method isValid()");
            pluginItem = null;
        }
        return pluginItem;
    }

    /**
     * 移除缓存中文件缺失或信息无效的插件记录
     *
     * @param ctx 上下文
     */
    public static void clearInvalidPlugins(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                Map<String, ?> pluginMap = sp.getAll();
                Iterator<String> keys = pluginMap.keySet().iterator();
                PluginItem pluginItem = null;
                while (keys.hasNext()) {
                    boolean flag = true;
                    String key = keys.next();
                    String json = (String) pluginMap.get(key);
                    if (StringUtil.isNotEmpty(json)) {
                        try {
                            Gson gson = new Gson();
                            pluginItem = gson.fromJson(json, PluginItem.class);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            // A record that fails to parse is skipped and left in place, unlike
                            // getPluginConfig, which deletes it.
                            continue;
                        }
                    }
                    if (pluginItem == null) {
                        flag = false;
                    } else {
                        // A record is invalid if it lists no files, or if any entry is null, has
                        // no destination path or points to a missing file. Unlike isPluginValid,
                        // nothing is restored here and no MD5 is checked.
                        List<PluginFile> files = pluginItem.getFileList();
                        if (files == null || files.isEmpty()) {
                            flag = false;
                        } else {
                            Iterator<PluginFile> iterator = files.iterator();
                            while (iterator.hasNext()) {
                                PluginFile file = iterator.next();
                                if ((file != null) && (file.getDestPath() != null) && !file.getDestPath().isEmpty()) {
                                    if (!new File(file.getDestPath()).exists()) {
                                        flag = false;
                                        break;
                                    }
                                } else {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (!flag) {
                        // Each invalid key is removed with its own synchronous commit.
                        sp.edit().remove(key).commit();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 判断插件是否有效：文件均存在
     *
     * @param context    上下文
     * @param pluginItem 缓存中的插件
     * @return true：文件均存在
     */
    private static boolean isPluginValid(Context context, PluginItem pluginItem) {
        if (pluginItem != null) {
            List<PluginFile> files = pluginItem.getFileList();
            // A null item, or one with a null or empty file list, counts as invalid.
            if (!CollectionUtil.isEmpty(files)) {
                Iterator<PluginFile> iterator = files.iterator();
                while (iterator.hasNext()) {
                    // Stops at the first file that cannot be ensured; files checked before it may
                    // already have been restored or replaced.
                    if (!ensurePluginFile(context, iterator.next())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否存在，不存在则尝试从备份 / 资源文件中重命名、拷贝
     *
     * @param context    上下文
     * @param pluginFile 插件所描述文件
     * @return true：文件存在
     */
    public static boolean ensurePluginFile(Context context, PluginFile pluginFile) {
        boolean result = true;
        try {
            if (pluginFile == null || StringUtil.isEmpty(pluginFile.getDestPath())) {
                return false;
            }
            // 如果目标文件存在，校验md5是否一致
            File destFile = new File(pluginFile.getDestPath());
            if (destFile.exists()) {
                // If the record has no MD5, equalsIgnoreCase(null) is false, so the existing file
                // is deleted. Each restore path below then fails too, because each one compares
                // against that missing MD5.
                if (Md5Util.getMD5StringOfFile(destFile).equalsIgnoreCase(pluginFile.getMd5())) {
                    return true;
                } else {
                    // 删除无效文件,进入下一步
                    destFile.delete();
                }
            }
            // 尝试重命名备份文件
            String backPath = pluginFile.getDestPath() + ".back";
            File backFile = new File(backPath);
            // Restore order: a verified .back file next to the target is renamed into place.
            // Otherwise the sdcard, the data dir, the app lib dir (.so only) and raw resources
            // (.jar only) are tried in turn, stopping at the first success.
            if (backFile.exists() && verifyFileMd5(backPath, pluginFile.getMd5())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " back file exists");
                // The rename result becomes the result; the renamed file is not hashed again
                // because the .back file was just verified.
                result = backFile.renameTo(destFile);
            } else if (!restoreFromSdcard(pluginFile) && !restoreFromDataDir(context, pluginFile)
                    && !restoreFromLib(context, pluginFile) && !restoreFromRes(context, pluginFile)) {
                result = false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 从data目录下http/&lt;md5&gt;/&lt;文件名&gt;（或其.gz压缩文件）恢复插件文件
     *
     * @param context    上下文
     * @param pluginFile 要处理的文件
     * @return true：恢复成功
     */
    private static boolean restoreFromDataDir(Context context, PluginFile pluginFile) {
        if ((context == null) || pluginFile == null) {
            return false;
        }
        try {
            String dir = context.getDir("http", (Context.MODE_PRIVATE)).getAbsolutePath();
            // Layout is <app http dir>/<md5>/<name>; e.g. MD5 "ab12" and name "p.jar" give
            // http/ab12/p.jar.
            String path = dir + File.separator + pluginFile.getMd5()
                    + File.separator + pluginFile.getName();
            // 从data目录copy
            if (verifyFileMd5(path, pluginFile.getMd5()) && copyFile(path, pluginFile.getDestPath())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " found in data dir");
                return true;
            }

            // 从data目录copy gz压缩文件
            String dataHttpFilePath = path + ".gz";
            if (verifyFileMd5(dataHttpFilePath, pluginFile.getMd5()) && copyFile(dataHttpFilePath, pluginFile.getDestPath())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " found in data dir");
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static boolean restoreFromSdcard(PluginFile pluginFile) {
        try {
            // Same http/<md5>/<name> layout, but under the upgrade directory on the sdcard.
            String path = FileUtil.getUpgradePathInSdcard()
                    + File.separator + "http" + File.separator + pluginFile.getMd5()
                    + File.separator + pluginFile.getName();
            if (verifyFileMd5(path, pluginFile.getMd5()) && copyFile(path, pluginFile.getDestPath())
                    && verifyCopiedFile(pluginFile.getDestPath(), pluginFile.getMd5())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " found in sdcard");
                return true;
            }
            // 从sdcard copy gz压缩文件
            String httpFilePath = path + ".gz";
            if (verifyFileMd5(httpFilePath, pluginFile.getMd5()) && copyFile(httpFilePath, pluginFile.getDestPath())
                    && verifyCopiedFile(pluginFile.getDestPath(), pluginFile.getMd5())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " found in sdcard");
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static boolean restoreFromLib(Context context, PluginFile pluginFile) {
        if ((context == null) || (pluginFile == null) || (pluginFile.getName() == null)
                || !pluginFile.getName().endsWith("so")) {
            return false;
        }
        try {
            String soPath = FileUtil.getInternalFileDir().getParent() + File.separator + "lib" + File.separator + pluginFile.getName();
            if (verifyFileMd5(soPath, pluginFile.getMd5()) && copyFile(soPath, pluginFile.getDestPath())) {
                LogUtil.d("PluginUtil", pluginFile.getName() + " found in lib");
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static boolean restoreFromRes(Context context, PluginFile pluginFile) {
        if ((context == null) || (pluginFile == null) || (pluginFile.getName() == null)
                || !pluginFile.getName().endsWith("jar")) {
            return false;
        }
        try {
            int rawResId = 0;
            // The raw resource is found through the plugin's entry in pluginInfos, keyed by the
            // owning item's name rather than the file's own name.
            String rawResourceName = getRawResourceName(pluginFile.getItem().getName());
            if (StringUtil.isNotEmpty(rawResourceName)) {
                rawResId = context.getResources().getIdentifier(rawResourceName, "raw", context.getPackageName());
            }
            if (rawResId == 0) {
                return false;
            }
            String rawFileMd5 = Md5Util.getMD5StringOfInputStream(context.getResources().openRawResource(rawResId));
            // The resource is copied only when its MD5 equals the expected one. It is opened once
            // for hashing and again for copying.
            if (!StringUtil.isNotEmpty(rawFileMd5) || !rawFileMd5.equalsIgnoreCase(pluginFile.getMd5())) {
                return false;
            }
            File destFile = new File(pluginFile.getDestPath());
            LogUtil.d("PluginUtil", pluginFile.getName() + " found in res");
            return FileUtil.copy(context.getResources().openRawResource(rawResId), new FileOutputStream(destFile));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static boolean copyFile(String srcPath, String destPath) {
        if (StringUtil.isEmpty(srcPath) || StringUtil.isEmpty(destPath)) {
            return false;
        }
        try {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                FileOutputStream outputStream = new FileOutputStream(destPath);
                // A source path ending in "gz" is decompressed while copying; other files are
                // copied byte for byte. The destination stream is opened before the source, so the
                // destination is created or truncated even if reading the source fails.
                return FileUtil.copy(srcPath.endsWith("gz") ? new GZIPInputStream(new FileInputStream(srcPath)) :
                        new FileInputStream(srcPath), outputStream);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static boolean verifyCopiedFile(String destPath, String expectMd5) {
        File destFile = new File(destPath);
        try {
            String fileMd5 = Md5Util.getMD5StringOfFile(destFile);
            if (StringUtil.isNotEmpty(fileMd5) && fileMd5.equalsIgnoreCase(expectMd5)) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Reached on a mismatch, an empty hash or an error; the destination file is deleted in
        // each case.
        destFile.delete();
        return false;
    }

    private static boolean verifyFileMd5(String path, String expectMd5) {
        // An empty path or an empty expected hash returns false without touching the file system.
        if (StringUtil.isEmpty(path) || StringUtil.isEmpty(expectMd5)) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                String fileMd5 = null;
                // .gz files are hashed by their decompressed content, matching what copyFile
                // writes.
                if (!file.getAbsolutePath().endsWith("gz")) {
                    fileMd5 = Md5Util.getMD5StringOfFile(file);
                } else {
                    GZIPInputStream inputStream = new GZIPInputStream(new FileInputStream(file));
                    fileMd5 = Md5Util.getMD5StringOfInputStream(inputStream);
                }
                if (StringUtil.isNotEmpty(fileMd5) && fileMd5.equalsIgnoreCase(expectMd5)) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 获取插件jar包的资源Raw文件名
     */
    public static String getRawResourceName(String pluginId) {
        try {
            // The id must match a name key from plugin_list.json. The result is null when there is
            // no default descriptor or its file name is empty.
            PluginListItem pluginListItem = pluginInfos.get(pluginId);
            if (pluginListItem != null) {
                DefaultPlugin pluginDescriptor = pluginListItem.getDefaultPlugin();
                if (pluginDescriptor != null) {
                    String rawResourceName = pluginDescriptor.getFile();
                    if (StringUtil.isNotEmpty(rawResourceName)) {
                        return rawResourceName;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }


    /**
     * Two-value holder that preparePluginFile uses to return the default descriptor together with
     * its copied file.
     */
    private static final class Pair<A, B> {
        A first;
        B second;

        Pair(A a, B b) {
            this.first = a;
            this.second = b;
        }
    }
}
