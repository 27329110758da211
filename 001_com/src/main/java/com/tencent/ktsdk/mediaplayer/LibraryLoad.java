/*
 * Loads a plugin module's native library, preferring a copy in the plugin's current update
 * directory and falling back to the library bundled with the app through System.loadLibrary.
 * getUpdateFilePath finds the updated file, loadUpdateLibrary loads it and accepts it only if the
 * module's own native code then returns a non-empty version, and loadSystemLibrary is the
 * fallback. Each outcome is sent through PluginUtils.report and, for the update path, written as
 * per-module ints through PluginUtils.saveIntForModule. If the updated copy fails but the bundled
 * one loads, the plugin info's current directory is reset to its base directory.
 */
package com.tencent.ktsdk.mediaplayer;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.io.File;

public class LibraryLoad {
    private static final String TAG = "LibraryLoad";
    private static LibraryLoad mInstance;

    /**
     * Lazily creates the single instance on the first call. The class has no fields, so every
     * caller shares one stateless object.
     */
    public static synchronized LibraryLoad getInstance() {
        LibraryLoad libraryLoad;
        synchronized (LibraryLoad.class) {
            if (mInstance == null) {
                mInstance = new LibraryLoad();
            }
            libraryLoad = mInstance;
        }
        return libraryLoad;
    }

    /**
     * Returns a path only when both names are non-empty, the module has registered plugin info
     * with a non-empty current directory, and that directory holds a regular file of that name.
     * Example: current dir "/x/plug" and "libfoo.so" give "/x/plug/libfoo.so" if that file exists.
     * In every other case it returns null.
     */
    public String getUpdateFilePath(String moduleName, String fileName) {
        String filePath;
        Log.i(TAG, "getUpdateFilePath: moduleName: " + moduleName + ", fileName: " + fileName);
        if (!(TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName))) {
            PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
            if (!(pluginInfo == null || TextUtils.isEmpty(pluginInfo.getPluginCurrentDir()))) {
                filePath = pluginInfo.getPluginCurrentDir() + File.separator + fileName;
                File pluginFile = new File(filePath);
                if (pluginFile.exists() && pluginFile.isFile()) {
                    Log.i(TAG, "getUpdateFilePath upgrade dir " + fileName + " is exist");
                    return filePath;
                }
            }
        }
        Log.i(TAG, "getUpdateFilePath upgrade dir " + fileName + " isn't exist");
        return null;
    }

    /**
     * pluginInfo is looked up only so it can be passed to report, and it may be null.
     */
    public boolean loadSystemLibrary(String moduleName, String fileName) {
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
        // Both markers are required, because the short name is cut from between them.
        if (fileName.indexOf("lib") == -1 || fileName.lastIndexOf(".so") == -1) {
            String msg = "the need libs file name exception, fileName: " + fileName;
            Log.e(TAG, msg);
            PluginUtils.report(5, pluginInfo, msg);
            return false;
        }
        // The short name is the text between the first "lib" and the last ".so", as
        // System.loadLibrary expects. For example "libp2pproxy.so" becomes "p2pproxy", while
        // "lib.so" becomes "" and is rejected below.
        String fileNameString = fileName.substring(fileName.indexOf("lib") + "lib".length(), fileName.lastIndexOf(".so"));
        if (fileNameString.isEmpty()) {
            String msg = "the need load file name is null, fileName: " + fileName;
            Log.e(TAG, msg);
            PluginUtils.report(5, pluginInfo, msg);
            return false;
        }
        Log.i(TAG, "from system lib load libfileName: " + fileName + ", fileNameString: " + fileNameString + ", moduleName: " + moduleName);
        // Throwable is caught because a failed link raises UnsatisfiedLinkError, which is an Error
        // rather than an Exception.
        try {
            System.loadLibrary(fileNameString);
            Log.i(TAG, "[loadSystemLibrary] system dir load lib file success, fileName: " + fileName);
            PluginUtils.report(101, pluginInfo, "");
            return true;
        } catch (Throwable e) {
            String msg = "[loadSystemLibrary] lib dir load file failed, fileName: " + fileName + ", " + e.toString();
            Log.e(TAG, msg);
            PluginUtils.report(5, pluginInfo, msg);
            return false;
        }
    }

    public boolean loadUpdateLibrary(String moduleName, String fileName) {
        boolean isLoadSucceed;
        String filePath;
        Log.i(TAG, "loadUpdateLibrary, moduleName: " + moduleName + ", fileName: " + fileName);
        String version = "";
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
        // The need-update flag is persisted as 1 before any load is attempted, whatever the load
        // result turns out to be.
        if (!(pluginInfo == null || !pluginInfo.isNeedUpdate())) {
            PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), pluginInfo.getPluginName(), "plugin_need_update", 1);
        }
        filePath = getUpdateFilePath(moduleName, fileName);
        if (TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "in upgrade dir: " + filePath + " not found " + fileName + ", try to load system so");
            isLoadSucceed = loadSystemLibrary(moduleName, fileName);
        } else {
            Log.i(TAG, "start loading: " + filePath);
            // Stays false unless the version check below passes. The finally block reads it for
            // both the normal and the exception path.
            boolean isUpdateLoaded = false;
            try {
                System.load(filePath);
                // Success is judged by asking the just-loaded module for its version. For any
                // other module name, or for the p2p module with a different file, version stays
                // empty, so the updated load counts as failed and the bundled library is tried.
                if (TextUtils.equals("unisdk_core", moduleName)) {
                    version = PlayerNative.getPlayerVersion();
                } else if (TextUtils.equals("unisdk_p2p", moduleName) && TextUtils.equals(fileName, "libp2pproxy.so")) {
                    version = DownloadFacade.instance().getVersion();
                } else if (TextUtils.equals("unisdk_ckey", moduleName)) {
                    version = CKeyFacade.getVersion();
                }
                if (!TextUtils.isEmpty(version)) {
                    isUpdateLoaded = true;
                    PluginUtils.report(102, pluginInfo, "succ " + fileName);
                    Log.e(TAG, "load success, filePath: " + filePath + " version: " + version);
                    // Records 1 as the module's last working type. The fallback branch below
                    // records 0.
                    PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), moduleName, "plugin_last_right_type", 1);
                }
            } catch (Throwable th) {
                Log.e(TAG, "loadUpdateLibrary load failed, filePath:" + filePath + " " + th.getMessage());
            } finally {
                // Fall back to the bundled system library when the updated one could not be verified
                isLoadSucceed = isUpdateLoaded;
                // Reached both after an exception and after an empty version, so both cases end in
                // the same fallback to the bundled library.
                if (!isLoadSucceed) {
                    Log.i(TAG, "load upgrade dir " + fileName + " failed, try to load system so");
                    isLoadSucceed = loadSystemLibrary(moduleName, fileName);
                    if (isLoadSucceed) {
                        if (pluginInfo != null) {
                            // Points the plugin back at its base directory with type 0, so later
                            // getUpdateFilePath calls look there instead of in the rejected update
                            // directory.
                            pluginInfo.setPluginCurrentDir(pluginInfo.getPluginBaseDir());
                            pluginInfo.setPluginCurrentDirType(0);
                        }
                        PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), moduleName, "plugin_last_right_type", 0);
                        PluginUtils.report(4, pluginInfo, "load update fail,but base succ");
                    }
                }
            }
        }
        return isLoadSucceed;
    }
}
