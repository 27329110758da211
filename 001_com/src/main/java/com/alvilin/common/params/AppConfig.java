package com.alvilin.common.params;

import android.content.Context;

/**
 * Server settings of the older home that online parameters may change; see AppConstants.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static void loadConfig(Context context) {
    }

    public static void saveConfig(Context context) {
    }
}
