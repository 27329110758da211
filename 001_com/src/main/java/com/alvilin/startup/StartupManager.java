package com.alvilin.startup;

/**
 * Start-up work run once the home screen is created. Later calls are ignored.
 */
public final class StartupManager {

    private static boolean sInited;

    private StartupManager() {
    }

    public static synchronized void init() {
        if (sInited) {
            return;
        }
        sInited = true;
    }
}
