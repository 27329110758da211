package com.alvilin.common.notification;

import android.os.Bundle;

public interface NotificationListener {
    void onReceived(String action, Bundle bundle);

    /** A removed sticky notification reaches listeners that only read its state as no bundle. */
    default void onRemoved(String action) {
        onReceived(action, null);
    }
}
