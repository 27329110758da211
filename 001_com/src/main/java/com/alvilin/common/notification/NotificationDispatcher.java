/*
 * Routes notifications to listeners by action string and keeps the latest bundle for each action
 * as sticky state. putSticky stores a bundle and calls each listener's onReceived, removeSticky
 * calls onRemoved, and addListener replays any stored bundle to a new listener. All state is
 * static, and the mutating methods synchronize on the class, so listeners run on the posting
 * thread while the lock is held.
 */
package com.alvilin.common.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.backend.NotificationCallback;
import com.alvilin.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationDispatcher {

    private static final Map<String, List<NotificationListener>> listeners = new HashMap<String, List<NotificationListener>>();
    private static final HashMap<String, Bundle> stickyBundles = new HashMap<String, Bundle>();
    /**
     * getBinder returns this same instance to every caller.
     */
    private static NotificationCallback binder = new NotificationBinder();

    public static NotificationCallback getBinder() {
        return binder;
    }

    public static synchronized void removeListener(String action, NotificationListener l) {
        List<NotificationListener> actionListeners = listeners.get(action);

        if (actionListeners != null) {
            actionListeners.remove(l);
        }
    }

    /**
     * Replays the stored bundle before registering, so a late listener sees the current state at
     * once. Adding the same listener again replays the bundle again but does not store the
     * listener twice.
     */
    public static synchronized void addListener(String action, NotificationListener l) {
        if (action == null || l == null) {
            return;
        }
        if (stickyBundles.containsKey(action)) {
            l.onReceived(action, stickyBundles.get(action));
        }

        List<NotificationListener> actionListeners = listeners.get(action);

        if (actionListeners == null) {
            actionListeners = new ArrayList<>(2);
            listeners.put(action, actionListeners);

            actionListeners.add(l);
        } else if (!actionListeners.contains(l)) {
            actionListeners.add(l);
        }
    }

    private static void notifyListeners(String action, Bundle bundle) {
        List<NotificationListener> actionListeners = listeners.get(action);

        if (actionListeners != null) {
            for (NotificationListener l : actionListeners) {
                LogUtil.v("NotificationDispatcher", "notify object: " + l + ", action: " + action);
                l.onReceived(action, bundle);
            }
        }
    }
    
    private static void notifyRemoved(String action) {
        List<NotificationListener> actionListeners = listeners.get(action);

        if (actionListeners != null) {
            for (NotificationListener l : actionListeners) {
                LogUtil.v("NotificationDispatcher", "notify remove message object: " + l + ", action: " + action);
                l.onRemoved(action);
            }
        }
    }

    /**
     * A null bundle becomes an empty one, so a posted action never has a null sticky value, and
     * onReceived with null signals only a removal.
     */
    public static synchronized void putSticky(String action, Bundle b) {
        if (b == null){
            b = new Bundle();
        }
        stickyBundles.put(action, b);
        notifyListeners(action, b);
    }

    /**
     * Does nothing for an action with no stored bundle, so repeated cancels notify listeners only
     * once.
     */
    public static synchronized void removeSticky(String action) {
        if (stickyBundles.containsKey(action)) {
            stickyBundles.remove(action);
            notifyRemoved(action);
        }
    }

    /**
     * Sends a sticky broadcast, so receivers that register later still get the last state; a stop
     * broadcast with the same action replaces it. The state flag is set both inside the custom
     * bundle and as a top-level extra.
     */
    public static void sendChaseDramaState(Context context, boolean isChasingDrama) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION");
        bundle.putBoolean("is_chase_drama", isChasingDrama);
        bundle.putBoolean("state", true);
        intent.putExtra("custom", bundle);
        intent.putExtra("state", true);
        context.sendStickyBroadcast(intent);
    }

    public static void sendChaseDramaStop(Context context) {
        Intent intent = new Intent("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION");
        Bundle bundle = new Bundle();
        bundle.putBoolean("state", false);
        intent.putExtra("custom", bundle);
        intent.putExtra("state", false);
        context.sendStickyBroadcast(intent);
    }
}
