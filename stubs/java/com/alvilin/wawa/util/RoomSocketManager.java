/*
 * Stands in for the room socket to the claw machines' game server, which is not rebuilt: no
 * machine is behind it. Connecting shows the room with its one viewer and an empty queue; the
 * claw's commands are logged.
 */
package com.alvilin.wawa.util;

import android.util.Log;

import com.alvilin.wawa.ui.callback.RoomCallback;

public class RoomSocketManager {
    private static RoomSocketManager sInstance;
    private RoomCallback mCallback;
    private boolean mConnected;

    public static synchronized RoomSocketManager getInstance() {
        if (sInstance == null) {
            sInstance = new RoomSocketManager();
        }
        return sInstance;
    }

    public void register(RoomCallback callback) {
        mCallback = callback;
    }

    public void connect() {
        mConnected = true;
        if (mCallback != null) {
            mCallback.updateAudience(1);
            mCallback.updateApplyingQueue(0);
        }
    }

    public void send(String command) {
        Log.i("RoomSocketManager", (mConnected ? "claw: " : "not connected, dropped: ") + command);
    }

    public void disconnect() {
        mConnected = false;
    }

    public void release() {
        disconnect();
        mCallback = null;
    }
}
