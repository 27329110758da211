package com.alvilin.common.application;

import android.os.IInterface;

/**
 * Told by ServiceHelper when the backend (id 1) or the plugin service (id 2) connects or goes
 * away.
 */
public interface ServiceConnectionListener {

    void onServiceConnected(int id, IInterface service);

    void onServiceDisconnected(int id);
}
