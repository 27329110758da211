/*
 * Abstract statistics agent for a plugin: a subclass supplies path events and names, receives
 * session events as argument maps and implements flush and exit. The constructor keeps nothing
 * from its Context, and postLogFile is a static upload helper any agent can call.
 */
package com.alvilin.plugincenter.misc.statistic;

import app.account.AccountApi;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class AbsStatisticAgent {
    public AbsStatisticAgent(Context context) {
    }

    /**
     * Each path name maps to a list of event strings.
     */
    public abstract Map<String, List<String>> getPathEvents();
    public abstract List<String> getPathNames();

    /**
     * Static pass-through to AccountApi.uploadLogFile; its int result is returned unchanged.
     */
    public static int postLogFile(String filePath, String logKey, int totalSize, long timeout) {
        return AccountApi.uploadLogFile(filePath, logKey, totalSize, timeout);
    }

    public abstract void onSessionEvent(Map<String, Object> arguments);
    public abstract void flush();
    public abstract void exit();
}
