package com.alvilin.common.config;

/**
 * Server addresses the app talks to.
 */
public final class ServerConfig {

    /** The URL-parsing service. */
    public static final String PARSE_DOMAIN = "http://parser.example";

    private ServerConfig() {
    }
}
