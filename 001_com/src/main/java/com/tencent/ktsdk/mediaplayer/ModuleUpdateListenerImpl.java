/*
 * Implements the native module loader's callbacks. Each callback maps a module name or a library
 * file name to one of three plugin names (unisdk_p2p, unisdk_core, unisdk_ckey) and then delegates
 * to LibraryLoad or checks the file system itself. Lookups are reported through PluginUtils.report
 * with codes 103 or 104 and a "find" or "no find" message. checkModuleUpdate only logs.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.moduleupdate.IModuleUpdateListener;

import java.io.File;

public class ModuleUpdateListenerImpl implements IModuleUpdateListener {
    private static final String TAG = "ModuleUpdateListenerImpl";

    /**
     * A non-empty moduleName decides the result, and fileName is checked only when moduleName is
     * empty. Examples: ("", "libTxCodec.so") gives "unisdk_core", ("live_p2p", anything) gives
     * "unisdk_p2p", and a name that matches nothing gives null.
     */
    private String getPluginName(String moduleName, String fileName) {
        String pluginName = null;
        if (TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(fileName)) {
            if (fileName.endsWith("p2pproxy.so")) {
                pluginName = "unisdk_p2p";
            } else if (fileName.startsWith("libPlayerCore") || fileName.startsWith("libTxCodec")) {
                pluginName = "unisdk_core";
            } else if (fileName.contains("ckeygenerator")) {
                pluginName = "unisdk_ckey";
            }
        } else if (TextUtils.isEmpty(moduleName)) {
            Log.e(TAG, "getPluginName fail, moduleName: " + moduleName + ", fileName:" + fileName);
        } else if (moduleName.endsWith("p2p")) {
            pluginName = "unisdk_p2p";
        } else if (moduleName.startsWith("player_core")) {
            pluginName = "unisdk_core";
        } else if (moduleName.contains("ckey")) {
            pluginName = "unisdk_ckey";
        }
        Log.i(TAG, "getPluginName pluginName: " + pluginName);
        return pluginName;
    }

    public void checkModuleUpdate(String paramString1, String paramString2) {
        Log.i(TAG, "checkModuleUpdate paramString1: " + paramString1 + ", paramString2: " + paramString2);
    }

    /**
     * Looks for the file in the "lib" directory next to the app's files directory, taken as the
     * parent of getFilesDir. Example: files dir "/data/data/app/files" with "libfoo.so" gives
     * "/data/data/app/lib/libfoo.so". Returns null if that path is not a regular file.
     */
    public String GetSystemFilePath(String moduleName, String fileName) {
        Log.i(TAG, "GetSystemFilePath moduleName: " + moduleName + ", fileName: " + fileName);
        Context context = TvTencentSdk.getmInstance().getContext();
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(getPluginName(moduleName, fileName));
        File filesDir = context.getFilesDir();
        String libFilePath = filesDir.getPath().substring(0, filesDir.getPath().lastIndexOf(File.separator)) + File.separator + "lib" + File.separator + fileName;
        File libFile = new File(libFilePath);
        if (libFile.exists() && libFile.isFile()) {
            Log.i(TAG, "GetSystemFilePath libFilePath: " + libFilePath);
            PluginUtils.report(103, pluginInfo, fileName + " find");
            return libFilePath;
        }
        PluginUtils.report(104, pluginInfo, fileName + " no find");
        Log.e(TAG, "GetSystemFilePath libFilePath: " + libFilePath + " not found");
        return null;
    }

    /**
     * Reports "find" as soon as a plugin name resolves, before any file check. Whether a path
     * comes back is then decided by LibraryLoad.getUpdateFilePath, which returns null when no
     * updated file exists.
     */
    public String GetUpdateFilePath(String moduleName, String fileName) {
        Log.i(TAG, "GetUpdateFilePath moduleName: " + moduleName + ", fileName: " + fileName);
        String pluginName = getPluginName(moduleName, fileName);
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(pluginName);
        if (TextUtils.isEmpty(pluginName)) {
            PluginUtils.report(104, pluginInfo, fileName + " no find");
            Log.e(TAG, "GetUpdateFilePath need so file name exception, moduleName: " + moduleName + ", fileName: " + fileName);
            return null;
        }
        PluginUtils.report(103, pluginInfo, fileName + " find");
        return LibraryLoad.getInstance().getUpdateFilePath(pluginName, fileName);
    }

    public boolean LoadSystemLibrary(String moduleName, String fileName) {
        Log.i(TAG, "LoadSystemLibrary moduleName: " + moduleName + ", fileName: " + fileName);
        // pluginName may be null here. LibraryLoad uses it only for the plugin-info lookup that
        // feeds its reports.
        String pluginName = getPluginName(moduleName, fileName);
        // An empty name is only logged here. LibraryLoad then rejects it because it lacks "lib"
        // and ".so".
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "LoadSystemLibrary  fileName is empty");
        }
        return LibraryLoad.getInstance().loadSystemLibrary(pluginName, fileName);
    }

    public boolean LoadUpdateLibrary(String moduleName, String fileName) {
        Log.i(TAG, "LoadUpdateLibrary moduleName: " + moduleName + ", fileName: " + fileName);
        String pluginName = getPluginName(moduleName, fileName);
        // Names that map to no plugin skip the update path and load only the bundled library, with
        // a null plugin name. An empty file name returns false without any load.
        if (TextUtils.isEmpty(pluginName)) {
            Log.e(TAG, "LoadUpdateLibrary don't upgrade plugin, moduleName: " + moduleName + ", fileName: " + fileName);
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            return LibraryLoad.getInstance().loadSystemLibrary(pluginName, fileName);
        }
        return LibraryLoad.getInstance().loadUpdateLibrary(pluginName, fileName);
    }
}
