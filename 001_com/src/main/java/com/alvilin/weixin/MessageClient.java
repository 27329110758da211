/*
 * Java binding to a native message client: the static block loads the library once, when the class
 * is first used, and the native methods then work on the long handle init returns.
 */
package com.alvilin.weixin;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;

import app.plugin.PluginManager;

import java.io.File;

public class MessageClient {
    private static final String TAG = "MessageClient";

    static {
        File sofile = PluginManager.getLoadedSoFile(ApplicationInfo.getContext(),
                "alvilin_message_client_so");
        // A plugin-supplied library file, if present, is loaded by absolute path; otherwise the
        // bundled MessageClient library is loaded by name.
        if (sofile != null && sofile.exists()) {
            System.load(sofile.getAbsolutePath());
            LogUtil.t(TAG, "load message client so " + sofile.getAbsolutePath());
        } else {
            System.loadLibrary("MessageClient");
            LogUtil.t(TAG, "load default client so ");
        }
    }

    /**
     * WeixinPushConnection treats a zero handle as failure and passes the handle to every other
     * call until free.
     */
    public static native long init(String did, String address, int port);

    public static native int free(long handle);

    public static native int sendOnlineMessage(long handle, int flag);

    public static native int replyMessage(long handle, String message, int id);

    public static native int waitForData(long handle, int timeout);

    public static native String getMessage(long handle);
}
