/*
 * Process-wide singleton that holds push listeners and forwards each non-empty text payload to
 * them. Listeners are registered and removed by other code, while GeiTuiIntentService feeds
 * payloads in through dispatchPayload and calls logVersion on registration.
 */
package com.alvilin.common.GTPush;

import android.text.TextUtils;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher {

    /**
     * Stays null while no listener is registered; removeListener sets it back to null when the
     * last one leaves.
     */
    private List<PushListener> listeners = null;

    private PushDispatcher() {
    }

    /**
     * The holder class is loaded on first getInstance call, so the single instance is built lazily
     * and once by class initialization.
     */
    static class SingletonHolder {
        static final PushDispatcher instance = new PushDispatcher();
    }

    public static PushDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Declares no methods; dispatch casts each entry to WeixinShareController to deliver messages.
     */
    public interface PushListener {
    }

    public void removeListener(PushListener listener) {
        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    public void addListener(PushListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PushListener>();
        }
        listeners.add(listener);
    }

    public void dispatchPayload(String payload) {
        // Null and empty payloads both return here without touching the listener list.
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        List<PushListener> current = listeners;
        if (current != null) {
            // Iterates over a copy, so a listener added or removed while messages are delivered
            // does not change the current loop.
            current = new ArrayList<PushListener>(current);
            for (int i = 0; i < current.size(); i++) {
                ((WeixinShareController)current.get(i)).onMessageReceived(payload);
            }
        }
    }

    // Builds the version string; the result is not used
    public void logVersion() {
        StringBuilder newVersion  = LogHelper.newBuilder("Version");
        newVersion.append(ApplicationInfo.getVersionCode());
        newVersion.toString();
    }
}
