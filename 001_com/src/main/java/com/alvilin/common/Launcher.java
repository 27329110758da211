/*
 * Sets up the application process. On creation, if a Debug directory exists under /sdcard, it
 * turns on debug mode and tries to load plugin_config.json from external storage into the static
 * localConfig. It then reads the app parameters in every case. On termination in the main process,
 * it clears the program cache and stops the backend service.
 */
package com.alvilin.common;

import android.content.Intent;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.alvilin.backend.BackendService;
import com.alvilin.base.cache.ProgramFetcher;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.pluginservice.config.LocalConfig;

import java.io.File;

public class Launcher extends MultiDexApplication {

    /**
     * Stays null unless the debug directory exists and the JSON file is both read and parsed. A
     * parse failure resets it to null, so readers must handle null.
     */
    public static LocalConfig localConfig = null;

    @Override
    public void onCreate() {
        LogUtil.v("MetroLauncher", "********************* onCreate: " + this);
        super.onCreate();
        if (new File("/sdcard/Debug").exists()) {
            ApplicationInfo.DEBUG = true;
            String configStr = null;
            // A read failure is only logged and leaves configStr null, which skips parsing below.
            try {
                configStr = StringUtil.getStringFromFile(Environment.getExternalStorageDirectory() + "/Debug/plugin_config.json");
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("MetroLauncher", "Some wrong occured while reading the local plugin_config.json in sdcard, ignore it.");
            }
            if (StringUtil.isNotEmpty(configStr)) {
                Gson gson = new Gson();
                try {
                    localConfig = gson.fromJson(configStr, LocalConfig.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                    localConfig = null;
                    LogUtil.e("MetroLauncher", "Some wrong occured while parsing the local plugin_config.json in sdcard, ignore it.");
                }
            }
            LogUtil.v("MetroLauncher", "LocalConfig = " + localConfig);
        }

        // Runs whether or not the debug branch ran, after any localConfig has been set.
        ApplicationInfo.readAppParams(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        LogUtil.v("MetroLauncher", "********************* onTerminate: " + this);
        super.onTerminate();
        // Other processes skip the cleanup, so only the main process clears the cache and stops
        // BackendService.
        if(ApplicationInfo.isMainProcess()) {
            ProgramFetcher.clearCache();
            stopService(new Intent(this, BackendService.class));
        }
    }
}
