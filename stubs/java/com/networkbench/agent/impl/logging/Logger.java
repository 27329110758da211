// Stands in for the APM SDK's logger (not in the tree): writes to logcat under AgentLog's tag.
package com.networkbench.agent.impl.logging;

import android.util.Log;

public final class Logger {

    public void debug(String message) {
        Log.d(AgentLog.TAG, message);
    }

    public void info(String message) {
        Log.i(AgentLog.TAG, message);
    }

    public void error(String message) {
        Log.e(AgentLog.TAG, message);
    }

    public void error(String message, Throwable e) {
        Log.e(AgentLog.TAG, message, e);
    }
}
