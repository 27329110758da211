// Stands in for the APM SDK's static log (not in the tree): writes to logcat under "NBSAgent".
package com.networkbench.agent.impl.logging;

import android.util.Log;

public final class AgentLog {
    static final String TAG = "NBSAgent";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
