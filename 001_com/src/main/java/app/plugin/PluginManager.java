/*
 * Finds plug-in jar and so files on disk, checks them by MD5, and loads classes or returns native
 * library files from them. The static initializer reads the bundled asset plugin_list.json into a
 * map of default entries keyed by name, and optionally a debug config from external storage. Each
 * plug-in's update record is kept as PluginInfo JSON in the "plugin_info" shared preferences.
 * loadPluginClass and getLoadedSoFile read that record and call isAllPluginsReady, which makes
 * every task file valid or restores it from a backup, the sdcard, the data directory, the lib
 * directory or a raw resource. They then check the default entry's minimum version and return the
 * class or file, and on most failures they remove the record. loadDefaultClass instead extracts
 * the bundled raw resource into private storage and loads its class.
 */
package app.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.Md5Util;
import com.alvilin.base.util.StringUtil;
import com.alvilin.plugincenter.service.updater.model.PluginInfo;
import com.alvilin.plugincenter.service.updater.model.PluginUpdateTask;
import com.alvilin.pluginservice.config.DefaultPlugin;
import com.alvilin.pluginservice.config.LocalConfig;
import com.alvilin.pluginservice.config.PluginListItem;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PluginManager {

    /**
     * 默认插件配置
     */
    private static final Map<String, PluginListItem> pluginInfos = new HashMap<String, PluginListItem>();
    /**
     * 本地config文件
     */
    public static LocalConfig localConfig = null;

    static {
        // A missing or malformed asset is only logged. The map then stays empty, so lookups return
        // null and default extraction returns null.
        try {
            InputStream is = ApplicationInfo.getContext().getAssets().open("plugin_list.json", AssetManager.ACCESS_STREAMING);
            String json = StringUtil.getStringFromInputStream(is);
            // PluginListType supplies the full generic List<PluginListItem> type to Gson, because
            // a plain class literal cannot carry the element type.
            List<PluginListItem> items = new Gson().fromJson(json, new PluginListType().getType());
            if (!CollectionUtil.isEmpty(items)) {
                for (PluginListItem item : items) {
                    if (item != null) {
                        // Entries are keyed by item name. A later item with the same name replaces
                        // an earlier one, and null items are skipped.
                        pluginInfos.put(item.getName(), item);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String localConfigJson = null;
        // The debug override comes from a fixed path on external storage. A read failure only
        // logs, and localConfig stays null.
        try {
            localConfigJson = StringUtil.getStringFromFile(Environment
                    .getExternalStorageDirectory() + "/Debug/plugin_config.json");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(
                    "PluginUtil",
                    "Some wrong occured while reading the local plugin_config.json in sdcard, ignore it.");
        }
        if (StringUtil.isNotEmpty(localConfigJson)) {
            Gson localConfigGson = new Gson();
            try {
                // If parsing throws, the assignment never happens and localConfig ends up null, so
                // callers see either a parsed config or null.
                localConfig = localConfigGson.fromJson(localConfigJson, LocalConfig.class);
            } catch (Throwable e) {
                e.printStackTrace();
                localConfig = null;
                LogUtil.e(
                        "PluginUtil",
                        "Some wrong occured while parsing the local plugin_config.json in sdcard, ignore it.");
            }
        }
        LogUtil.v("PluginUtil", "LocalConfig = " + localConfig);
    }

    /**
     * 获取默认插件信息
     */
    public static Map<String, PluginListItem> getPluginInfos() {
        // Returns the live static map, which is filled only during class initialization.
        return pluginInfos;
    }

    /**
     * 从SharePreferences中获取某个插件的更新信息
     */
    public static PluginInfo getPluginInfoFromPrefs(Context context, String pluginName) {
        // A null context or an empty name gives null without touching preferences.
        if (context == null || StringUtil.isEmpty(pluginName)) {
            return null;
        }

        SharedPreferences prefs = null;
        try {
            // MODE_MULTI_PROCESS makes the file be re-read, so writes made by other processes are
            // picked up.
            prefs = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS
                    | Context.MODE_PRIVATE);
            // A missing key and an empty stored value both mean there is no update record.
            String value = prefs.getString(pluginName, "");
            if (StringUtil.isEmpty(value)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(value, PluginInfo.class);
        } catch (Throwable e) {
            e.printStackTrace();
            // A value that fails to parse is removed, so the next call does not hit the same bad
            // JSON. prefs is null here only if getSharedPreferences itself threw.
            if (prefs != null) {
                prefs.edit().remove(pluginName).apply();
            }
            LogUtil.e("PluginUtil",
                    "Error occured while parsing gson in method isValid()");
        }
        return null;
    }

    /**
     * 加载默认的class
     */
    public static Class<?> loadDefaultClass(Context context, String pluginName) {
        try {
            // Returns null when there is no default entry, a required field is empty, the resource
            // is missing, or the copy left no file.
            Pair<DefaultPlugin, File> extractFile = extractPluginFile(context, pluginName);
            if (extractFile == null) {
                return null;
            }
            String className = extractFile.first.getClassName();
            // Optimized output goes to the private "odex" directory. Native libraries are looked
            // up in "lib" beside FileUtil's internal file directory. The app's class loader is the
            // parent, so shared types resolve to the app's own classes.
            DexClassLoader classLoader = new DexClassLoader(extractFile.second.getAbsolutePath(),
                    context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                    FileUtil.getInternalFileDir().getParent() + File.separator + "lib", context.getClassLoader());
            Class<?> loadClass = classLoader.loadClass(className);
            if (loadClass != null) {
                LogUtil.d("PluginUtil", "Load default " + loadClass);
                return loadClass;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any failure, including a missing class, ends in null. This path never touches the
        // preferences record.
        return null;
    }

    /**
     * 获取SO文件
     */
    public static File getLoadedSoFile(Context context, String pluginName) {
        File file = null;
        // file stays null throughout, so every path that does not return soFile returns null.
        if (context == null || StringUtil.isEmpty(pluginName)) {
            return file;
        }
        try {
            PluginListItem plugin = pluginInfos.get(pluginName);
            PluginInfo info = getPluginInfoFromPrefs(context, pluginName);
            // Every task in the record, not just the so task, must be present and MD5-verified
            // before the so path is used. This check may copy files into place as a side effect.
            boolean allPluginReady = isAllPluginsReady(context, info);
            if (allPluginReady) {
                // info is non-null here, because isAllPluginsReady returns false for null.
                PluginUpdateTask task = info.getSoTask();
                // The version must be non-negative and at least the default entry's minimum for
                // this task name. With no default entry, any non-negative version passes. Example:
                // a minimum of 3 and a task version of 2 fails, so the code falls through to
                // removing the record.
                if (task != null
                        && task.getVersion() >= 0
                        && StringUtil.isNotEmpty(task.getName())
                        && (plugin == null || task
                        .getVersion() >= plugin.getMinVersion(task.getName()))
                        && StringUtil.isNotEmpty(task.getPath())) {
                    File soFile = new File(task.getPath());
                    if (soFile.exists()) {
                        LogUtil.d("PluginUtil", "load so " + soFile);
                        return soFile;
                    }
                }
            }
            // Reached whenever no usable so file was returned. Dropping the record means the next
            // call starts with no update info.
            context.getSharedPreferences("plugin_info",
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)
                    .edit().remove(pluginName).apply();
        } catch (Throwable e) {
            e.printStackTrace();
            // The removal is retried in its own try, so a second failure cannot escape the method.
            try {
                context.getSharedPreferences("plugin_info",
                        Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)
                        .edit().remove(pluginName).apply();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 提取内置插件
     */
    private static Pair<DefaultPlugin, File> extractPluginFile(Context context, String pluginName) {
        // Builds the default plug-in file from the entry's name, dir and file fields. It returns
        // null if any field is empty or the resource cannot be found.
        if (context == null || StringUtil.isEmpty(pluginName)) {
            return null;
        }
        try {
            PluginListItem info = pluginInfos.get(pluginName);
            if (info == null) {
                return null;
            }
            DefaultPlugin defaultPlugin = info.getDefaultPlugin();
            if (defaultPlugin == null) {
                return null;
            }
            String fileName = defaultPlugin.getName();
            String fileDir = defaultPlugin.getDir();
            String resName = defaultPlugin.getFile();
            // getIdentifier returns 0 when no raw resource of that name exists, so 0 means the
            // resource was not found.
            int resId = 0;
            if (StringUtil.isNotEmpty(resName)) {
                resId = context.getResources().getIdentifier(resName, "raw",
                        context.getPackageName());
            }

            if (StringUtil.isNotEmpty(fileName) && StringUtil.isNotEmpty(resName)
                    && StringUtil.isNotEmpty(fileDir) && (resId != 0)) {

                // context.getDir creates the named private directory if needed, so the parent
                // exists before the copy.
                File f = new File(context.getDir(fileDir, Context.MODE_PRIVATE), fileName);
                if (f.exists()) {
                    try {
                        // An existing file whose MD5 differs from the bundled resource is deleted,
                        // so it is extracted again below. If hashing throws or yields an empty
                        // string, the existing file is kept.
                        String md5 = Md5Util.getMD5StringOfFile(f);
                        String targetMd5 = Md5Util.getMD5StringOfInputStream(context.getResources()
                                .openRawResource(resId));
                        if (StringUtil.isNotEmpty(md5)
                                && !md5.equalsIgnoreCase(targetMd5)) {
                            f.delete();
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }

                // Runs on first use or after a stale copy was deleted. A copy failure is only
                // logged, and the exists check below decides the result.
                if (!f.exists()) {
                    try {
                        FileUtil.copy(context.getResources()
                                        .openRawResource(resId),
                                new FileOutputStream(f));
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }

                }
                if (f.exists()) {
                    // The pair carries the DefaultPlugin so the caller can read which class name
                    // to load.
                    return new Pair<DefaultPlugin, File>(defaultPlugin, f);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 加载插件Class
     */
    public static Class<?> loadPluginClass(Context context, String pluginName) {
        // A null context or an empty name returns null without touching the record.
        if (context == null || StringUtil.isEmpty(pluginName)) {
            return null;
        }
        try {
            PluginListItem plugin = pluginInfos.get(pluginName);
            PluginInfo info = getPluginInfoFromPrefs(context, pluginName);
            boolean allPluginReady = isAllPluginsReady(context, info);
            if (allPluginReady) {
                // info is non-null here, because isAllPluginsReady returns false for null.
                PluginUpdateTask task = info.getJarTask();
                if (task != null
                        && StringUtil.isNotEmpty(task.getName())
                        && StringUtil.isNotEmpty(task.getPath())) {
                    // A jar older than the default entry's minimum for its name returns null at
                    // once. Unlike the other failures, this path keeps the record.
                    if (plugin != null && task.getVersion() < plugin.getMinVersion(task.getName())) {
                        return null;
                    }
                    String dexName = task.getName();
                    if (StringUtil.isNotEmpty(dexName)) {
                        // 删除旧的odex文件，失败不影响加载
                        try {
                            // The optimized file is looked up by the jar's name with every "jar"
                            // replaced by "dex", e.g. plugin.jar becomes plugin.dex. Deleting it
                            // leaves no earlier output of that name in the odex directory.
                            if (dexName.endsWith("jar")) {
                                dexName = dexName.replace("jar", "dex");
                            }
                            File df = new File(context.getDir("odex", Context.MODE_PRIVATE),
                                    dexName);
                            if (df.exists()) {
                                df.delete();
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                    File zipFile = new File(task.getPath());
                    // The class to load comes from the record's "class_name" property, not from
                    // the default entry.
                    String className = info.getProperty("class_name");
                    if (zipFile.exists() && StringUtil.isNotEmpty(className)) {
                        try {

                            // Native libraries for this loader are looked up in the jar's own
                            // directory.
                            DexClassLoader classLoader = new DexClassLoader(zipFile.getAbsolutePath(),
                                    context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                                    zipFile.getParent(), context.getClassLoader());
                            Class<?> loadClass = classLoader.loadClass(className);
                            if (loadClass != null) {
                                LogUtil.d("PluginUtil", "Load " + loadClass);
                                return loadClass;
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS
                    | Context.MODE_PRIVATE).edit().remove(pluginName).apply();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                context.getSharedPreferences("plugin_info",
                        Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)
                        .edit().remove(pluginName).apply();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 插件是否在数据目录有缓存
     */
    private static boolean isFoundInDataDir(Context context, PluginUpdateTask task) {
        // Returns false for a null context or task. Any exception is logged and also gives false.
        if (context == null || task == null) {
            return false;
        }
        try {
            // 从数据存储路径下寻找
            String pathInStorage = context.getDir("http", Context.MODE_PRIVATE)
                    .getAbsolutePath()
                    + File.separator
                    + task.getMd5()
                    + File.separator + task.getName();
            // Cached copies live at http/<md5>/<name> inside the private "http" directory. The
            // plain file is tried first, then the ".gz" form, whose MD5 is taken over the
            // decompressed bytes. Here the copied target is not hashed again.
            if (verifyFileMd5(pathInStorage, task.getMd5())) {
                boolean copyRet = copyFileTo(pathInStorage, task.getPath());
                if (copyRet) {
                    LogUtil.d("PluginUtil", task.getName() + " found in data dir");
                    return true;
                }
            }

            // 再查找gz压缩版本
            String pathInStorage2 = pathInStorage + ".gz";
            if (verifyFileMd5(pathInStorage2, task.getMd5())) {
                boolean copyRet = copyFileTo(pathInStorage2, task.getPath());
                if (copyRet) {
                    LogUtil.d("PluginUtil", task.getName() + " found in data dir");
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插件是否在libs中有缓存
     */
    private static boolean isFoundInLibDir(Context context, PluginUpdateTask task) {
        // A null context, task or task name returns false.
        if (context == null || task == null || task.getName() == null) {
            return false;
        }
        try {
            // Only names ending in "so" are looked up in the native lib directory, so jar tasks
            // return false here.
            if (!task.getName().endsWith("so")) {
                return false;
            }
            String soPath = FileUtil.getInternalFileDir().getParent() + File.separator + "lib" + File.separator + task.getName();
            // && short-circuits, so the copy happens only after the lib file's MD5 matches.
            if (verifyFileMd5(soPath, task.getMd5())
                    && copyFileTo(soPath, task.getPath())) {
                LogUtil.d("PluginUtil", task.getName() + " found in lib");
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插件是否在内置res中有缓存
     */
    private static boolean isFoundInResDir(Context context, PluginUpdateTask task) {
        // Only jar tasks can be restored from raw resources.
        if (context == null || task == null || task.getName() == null
                || !task.getName().endsWith("jar")) {
            return false;
        }
        try {
            // The resource name comes from the default entry keyed by the task's plug-in name.
            // With no entry or an empty file name, resId stays 0 and the method returns false.
            String defaultResName = getResourceName(task.getPlugin().getPluginName());
            int resId = 0;
            if (StringUtil.isNotEmpty(defaultResName)) {
                resId = context.getResources().getIdentifier(defaultResName, "raw",
                        context.getPackageName());
            }
            if (resId != 0) {
                String targetMd5 = Md5Util.getMD5StringOfInputStream(context.getResources()
                        .openRawResource(resId));
                // The whole resource is hashed first and copied only when it matches the task's
                // MD5. The copy result is returned as is.
                if (StringUtil.isNotEmpty(targetMd5)
                        && targetMd5.equalsIgnoreCase(task.getMd5())) {
                    File targetFile = new File(task.getPath());
                    LogUtil.d("PluginUtil", task.getName() + " found in res");
                    return FileUtil.copy(context.getResources()
                            .openRawResource(resId), new FileOutputStream(targetFile));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 校验文件MD5
     */
    private static boolean verifyFileMd5(String filePath, String md5) {
        // An empty path or an empty expected MD5 counts as not verified.
        if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(md5)) {
            return false;
        }
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
            String md5Str = null;
            // Paths ending in "gz" are hashed after decompression, so a compressed cache is
            // compared against the original file's MD5. The comparison ignores hex case, e.g.
            // "AB12" matches "ab12".
            if (!f.getAbsolutePath().endsWith("gz")) {
                md5Str = Md5Util.getMD5StringOfFile(f);
            } else {
                md5Str = Md5Util.getMD5StringOfInputStream(new GZIPInputStream(new FileInputStream(f)));
            }
            if (StringUtil.isNotEmpty(md5Str) && md5Str.equalsIgnoreCase(md5)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清除无效缓存
     */
    public static void cleanStalePrefs(Context context) {
        // Drops every preference entry whose record has no tasks or names a task file that is not
        // on disk.
        try {
            SharedPreferences prefs = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS
                    | Context.MODE_PRIVATE);
            if (prefs == null) {
                return;
            }
            // Values are read as strings holding PluginInfo JSON.
            Map<String, String> all = (Map<String, String>) prefs.getAll();
            PluginInfo info = null;
            for (String key : all.keySet()) {
                String value = all.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    try {
                        Gson gson = new Gson();
                        info = gson.fromJson(value, PluginInfo.class);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // An entry whose JSON fails to parse is skipped and left in place.
                        continue;
                    }
                }

                // A record is kept only if it has at least one task and every task names a path
                // that exists. A record with no tasks is removed.
                boolean valid = false;
                if (info != null) {
                    List<PluginUpdateTask> tasks = info.getTasks();
                    if (tasks != null && !tasks.isEmpty()) {
                        // check list is valid
                        valid = true;
                        // Stops at the first task with no path or a missing file.
                        for (PluginUpdateTask task : tasks) {
                            if (task == null || task.getPath() == null
                                    || task.getPath().isEmpty()) {
                                valid = false;
                                break;
                            }
                            File f = new File(task.getPath());
                            if (!f.exists()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }
                if (!valid) {
                    prefs.edit().remove(key).apply();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用加载Class时,需要先确保所有的插件文件都就绪。
     */
    public static boolean isAllPluginsReady(Context context, PluginInfo info) {
        // Null info or an empty task list means not ready.
        if (info != null) {
            List<PluginUpdateTask> tasks = info.getTasks();
            if (!CollectionUtil.isEmpty(tasks)) {
                for (PluginUpdateTask task : tasks) {
                    // Stops at the first task that cannot be made ready. Tasks before it may
                    // already have been restored on disk.
                    boolean ready = ensurePluginReady(context, task);
                    if (!ready) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断插件是否就绪
     */
    public static boolean ensurePluginReady(Context context, PluginUpdateTask task) {
        // A null task or an empty path returns false. Any exception, for example while hashing,
        // also gives false through the catch.
        if (task == null) {
            return false;
        }
        try {
            if (StringUtil.isEmpty(task.getPath())) {
                return false;
            }
            File f = new File(task.getPath());
            // A file that is present but has the wrong MD5 is deleted, so it can be replaced from
            // one of the sources below.
            if (f.exists()) {
                String md5Str = Md5Util.getMD5StringOfFile(f);
                if (md5Str.equalsIgnoreCase(task.getMd5())) {
                    return true;
                } else {
                    f.delete();
                }
            }
            // 查看是否有backup
            String bkPath = task.getPath() + ".back";
            File bkFile = new File(bkPath);
            // A ".back" file beside the target that passes the MD5 check is renamed into place,
            // and the result of the rename is returned.
            if (bkFile.exists()
                    && verifyFileMd5(bkPath, task.getMd5())) {
                LogUtil.d("PluginUtil", task.getName() + " back file exists");
                return bkFile.renameTo(f);
            }
            // 路径不存在或者不满足MD5，依次查找:sdcard--data目录--lib目录--内置res 看是否有符合条件的。
            if (isFoundInSdcard(task) || isFoundInDataDir(context, task)
                    || isFoundInLibDir(context, task)
                    || isFoundInResDir(context, task)) {
                // Each source writes to task.getPath() on success, so true means a matching file
                // now sits at the task's path.
                return true;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 插件是否在sdcard中有缓存
     */
    private static boolean isFoundInSdcard(PluginUpdateTask task) {
        // Uses the same http/<md5>/<name> layout as the data directory, but under FileUtil's
        // upgrade path. A null task throws here, and the catch turns that into false.
        try {
            // 从sdcard升级目录下寻找
            String pathInSdcard = FileUtil.getUpgradePathInSdcard()
                    + File.separator + "http" + File.separator
                    + task.getMd5() + File.separator + task.getName();
            if (verifyFileMd5(pathInSdcard, task.getMd5())) {
                // copyAndVerify hashes the copy again and deletes it on mismatch, so a bad copy
                // from external storage does not stay at the target.
                boolean copyRet = copyAndVerify(pathInSdcard, task);
                if (copyRet) {
                    LogUtil.d("PluginUtil", task.getName() + " found in sdcard");
                    return true;
                }
            }

            // 再查找gz压缩版本
            String pathInSdcard2 = pathInSdcard + ".gz";
            if (verifyFileMd5(pathInSdcard2, task.getMd5())) {
                boolean copyRet = copyAndVerify(pathInSdcard2, task);
                if (copyRet) {
                    LogUtil.d("PluginUtil", task.getName() + " found in sdcard");
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拷贝文件到插件路径，并校验拷贝后的文件MD5
     */
    private static boolean copyAndVerify(String source, PluginUpdateTask task) {
        // For a ".gz" source the target receives the decompressed bytes, so its MD5 is compared
        // with the task MD5 directly.
        if (copyFileTo(source, task.getPath())
                && verifyFileMd5(task.getPath(), task.getMd5())) {
            return true;
        }
        // Any partial or mismatched target left by the copy is removed.
        File target = new File(task.getPath());
        if (target.exists()) {
            target.delete();
        }
        return false;
    }

    /**
     * 拷贝文件
     */
    private static boolean copyFileTo(String source, String target) {
        // An empty source or target path, or a missing source file, returns false.
        if (StringUtil.isEmpty(source) || StringUtil.isEmpty(target)) {
            return false;
        }
        try {
            File sourceFile = new File(source);
            if (!sourceFile.exists()) {
                return false;
            }
            InputStream in = null;
            // The target is opened, which creates or truncates it, before the source type is
            // checked. FileOutputStream throws if the target's directory does not exist, and the
            // method then returns false.
            FileOutputStream os = new FileOutputStream(target);
            // Sources ending in "gz" are decompressed while copying.
            if (source.endsWith("gz")) {
                in = new GZIPInputStream(new FileInputStream(source));
            } else {
                in = new FileInputStream(source);
            }
            return FileUtil.copy(in, os);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取插件资源名字。
     */
    public static String getResourceName(String jar) {
        // Returns the default entry's raw resource name, or null when the entry, its default
        // plug-in or the name is missing.
        try {
            PluginListItem listItem = pluginInfos.get(jar);
            if (listItem != null) {
                DefaultPlugin defaultPlugin = listItem.getDefaultPlugin();
                if (defaultPlugin != null) {
                    String resourceName = defaultPlugin.getFile();
                    if (StringUtil.isNotEmpty(resourceName)) {
                        return resourceName;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds two values, used to return a default entry together with its extracted file.
     */
    private static class Pair<A, B> {
        A first;
        B second;

        Pair(A f, B s) {
            first = f;
            second = s;
        }
    }

    /** Forgets the plug-in's stored configuration, as a failed load does. */
    public static void deletePluginConfig(Context context, String pluginName) {
        // Removes the same key that the failure paths of loadPluginClass and getLoadedSoFile
        // remove. A null context throws inside the try and is only logged.
        try {
            context.getSharedPreferences("plugin_info",
                    Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE)
                    .edit().remove(pluginName).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
