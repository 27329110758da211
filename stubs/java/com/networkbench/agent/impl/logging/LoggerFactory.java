// Stands in for the APM SDK's logger factory (not in the tree): one logger serves every class.
package com.networkbench.agent.impl.logging;

public final class LoggerFactory {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
