package com.alvilin.common.config;

import com.alvilin.critical.urlparams.UrlParamsModel;

/**
 * Settings built into the app.
 */
public final class AppConfig {

    /**
     * Miscellaneous settings as a JSON object. It sets no key, so every reader keeps its own
     * default.
     */
    public static final String CONFIG_JSON = "{}";

    /** The forum account's photo by user id (String.format), from the URL parameters. */
    public static final String PHOTO_URL_FORMAT = UrlParamsModel.getHttpUrl("forum_photo");

    private AppConfig() {
    }
}
