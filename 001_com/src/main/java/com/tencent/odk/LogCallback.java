package com.tencent.odk;

/**
 * Receives every line OdkLogger writes, so the host app can route ODK logs into its own log.
 */
public interface LogCallback {

    void onInfo(String tag, String content);

    void onDebug(String tag, String content);

    void onWarn(String tag, String content);

    void onWarn(String tag, String content, Throwable tr);

    void onError(String tag, String content);

    void onError(String tag, String content, Throwable tr);
}
