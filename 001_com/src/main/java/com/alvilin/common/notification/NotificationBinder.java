/*
 * Receives posted and cancelled notifications over Binder and stores or drops each one as a sticky
 * bundle in NotificationDispatcher, which then notifies that action's listeners.
 */
package com.alvilin.common.notification;

import android.os.Bundle;
import android.os.RemoteException;

import com.alvilin.backend.NotificationCallback;

final class NotificationBinder extends NotificationCallback.Stub {

    NotificationBinder() {
    }

    @Override
    public void onNotificationPosted(String action, Bundle bundle) throws RemoteException {
        NotificationDispatcher.putSticky(action, bundle);
    }

    @Override
    public void onNotificationCancelled(String action) throws RemoteException {
        NotificationDispatcher.removeSticky(action);
    }
}
