// Stands in for the APM SDK's network helpers (not in the tree): the empty-string check that the
// trace tree calls.
package com.networkbench.agent.impl.util;

public final class NetworkUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
