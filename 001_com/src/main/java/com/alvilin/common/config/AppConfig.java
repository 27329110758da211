package com.alvilin.common.config;

/**
 * Settings built into the app.
 */
public final class AppConfig {

    /**
     * Miscellaneous settings as a JSON object. It sets no key, so every reader keeps its own
     * default.
     */
    public static final String CONFIG_JSON = "{}";

    private AppConfig() {
    }
}
