package com.alvilin.common.notification;

import android.os.Bundle;

public interface NotificationListener {
    void onReceived(String action, Bundle bundle);
    void onRemoved(String action);
}
