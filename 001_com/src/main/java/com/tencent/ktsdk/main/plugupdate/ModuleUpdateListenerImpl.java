/*
 * Answers the module-update callbacks by mapping a module or file name to a plugin name, then
 * handing loading and path lookup to LibraryLoad, PluginUpdate and PluginUtils. getPluginName is
 * the shared first step of each callback: a non-empty moduleName decides the plugin, and only when
 * moduleName is empty is the file name matched. LoadUpdateLibrary uses the update path when a
 * plugin matches and otherwise falls back to the system library. Both path lookups report a 103 or
 * 104 code through PluginUtils, depending on whether a result was found.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.mediaplayer.LibraryLoad;
import com.tencent.moduleupdate.IModuleUpdateListener;

import java.io.File;

public class ModuleUpdateListenerImpl implements IModuleUpdateListener {
    private static final String TAG = "ModuleUpdateListenerImpl";

    @Override
    public boolean LoadSystemLibrary(String moduleName, String fileName) {
        Log.i(TAG, "LoadSystemLibrary moduleName: " + moduleName + ", fileName: " + fileName);
        String pluginName = getPluginName(moduleName, fileName);
        // An empty fileName is only logged; the load is still attempted with it.
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "LoadSystemLibrary  fileName is empty");
        }
        return LibraryLoad.getInstance().loadSystemLibrary(pluginName, fileName);
    }

    @Override
    public boolean LoadUpdateLibrary(String moduleName, String fileName) {
        Log.i(TAG, "LoadUpdateLibrary moduleName: " + moduleName + ", fileName: " + fileName);
        boolean result ;
        String pluginName = getPluginName(moduleName, fileName);
        if(TextUtils.isEmpty(pluginName)) {
            Log.e(TAG, "LoadUpdateLibrary don't upgrade plugin, moduleName: " + moduleName + ", fileName: " + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                // pluginName is null on this branch, so the system load receives a null plugin
                // name along with the file name.
                result = LibraryLoad.getInstance().loadSystemLibrary(pluginName, fileName);
            } else {
                result = false;
            }
        } else {
            result = LibraryLoad.getInstance().loadUpdateLibrary(pluginName, fileName);
        }
        return result;
    }

    @Override
    public String GetSystemFilePath(String moduleName, String fileName) {
        Log.i(TAG, "GetSystemFilePath moduleName: " + moduleName + ", fileName: " + fileName);
        Context context = TvTencentSdk.getmInstance().getContext();
        PluginInfo info = PluginUpdate.getInstance().getPluginInfo(getPluginName(moduleName, fileName));
        File file = context.getFilesDir();
        // The directory is derived from the files directory by dropping its last path segment and
        // appending lib and the file name, e.g. "/data/data/app/files" and "libA.so" give
        // "/data/data/app/lib/libA.so".
        String libFilePath = file.getPath().substring(0, file.getPath().lastIndexOf(File.separator))
                + File.separator + "lib" + File.separator + fileName;
        File libFile = new File(libFilePath);
        if (libFile.exists() && libFile.isFile()) {
            Log.i(TAG, "GetSystemFilePath libFilePath: " + libFilePath);
            // 103 is reported when the file exists and is a regular file; otherwise 104 is
            // reported and null is returned.
            PluginUtils.report(103, info, fileName + " find");
            return libFilePath;
        } else {
            PluginUtils.report(104, info, fileName + " no find");
            Log.e(TAG, "GetSystemFilePath libFilePath: " + libFilePath + " not found");
            return null;
        }
    }

    @Override
    public String GetUpdateFilePath(String moduleName, String fileName) {
        Log.i(TAG, "GetUpdateFilePath moduleName: " + moduleName + ", fileName: " + fileName);
        String pluginName = getPluginName(moduleName, fileName);
        // The plugin info is looked up before the empty check, so it is also fetched when
        // pluginName is null.
        PluginInfo info = PluginUpdate.getInstance().getPluginInfo(pluginName);
        if (TextUtils.isEmpty(pluginName)) {
            PluginUtils.report(104, info, fileName + " no find");
            Log.e(TAG, "GetUpdateFilePath need so file name exception, moduleName: " + moduleName + ", fileName: " + fileName);
            return null;
        }
        // The 103 report is made before LibraryLoad resolves the path, whatever that lookup
        // returns.
        PluginUtils.report(103, info, fileName + " find");
        return LibraryLoad.getInstance().getUpdateFilePath(pluginName, fileName);
    }

    public void checkModuleUpdate(String paramString1, String paramString2) {
        // Only logs its arguments; nothing else happens.
        Log.i(TAG, "checkModuleUpdate paramString1: " + paramString1 + ", paramString2: " + paramString2);
    }

    /**
     * The checks run in order and the first match wins. For example, moduleName "player_core_p2p"
     * gives unisdk_p2p because the suffix test comes first. With moduleName empty, fileName
     * "libTxCodec.so" gives unisdk_core. A non-empty moduleName that matches nothing returns null
     * without looking at fileName.
     */
    private String getPluginName(String moduleName, String fileName) {
        String ret;
        //moduleName 来区分文件所属插件
        if (TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(fileName)) {
            if (fileName.endsWith("p2pproxy.so")) {
                ret = "unisdk_p2p";
            } else if (fileName.startsWith("libPlayerCore") || fileName.startsWith("libTxCodec")) {
                ret = "unisdk_core";
            } else if (fileName.contains("ckeygenerator")) {
                ret = "unisdk_ckey";
            } else {
                ret = null;
            }
        } else if (!TextUtils.isEmpty(moduleName)) {
            if (moduleName.endsWith("p2p")) {
                ret = "unisdk_p2p";
            } else if (moduleName.startsWith("player_core")) {
                ret = "unisdk_core";
            } else if (moduleName.contains("ckey")) {
                ret = "unisdk_ckey";
            } else {
                ret = null;
            }
        } else {
            // Reached only when both names are empty.
            Log.e(TAG, "getPluginName fail, moduleName: " + moduleName + ", fileName:" + fileName);
            ret = null;
        }
        Log.i(TAG, "getPluginName pluginName: " + ret);
        return ret;
    }
}
