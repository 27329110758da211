// Stands in for the Xiaomi push SDK's client. This app ships no Xiaomi push service, so a register
// request gets no answer (no reg id is ever delivered); the last app id asked for is kept until
// unregisterPush.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static volatile String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static void unregisterPush(Context context) {
        registeredAppId = null;
    }
}
