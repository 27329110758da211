package com.alvilin.backend.manager;

import app.lorvanix.LorvaNixDb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the manager's worker looper. In these messages, obj is the actor key. Codes must match
 * LorvaNixManager and its getMessageName.
 */
class LorvaNixHandler extends Handler {

    final LorvaNixManager manager;

    LorvaNixHandler(LorvaNixManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LorvaNixDb.getInstance(manager.context).addRecord((String) msg.obj);
                break;
            case 2:
                LorvaNixDb.getInstance(manager.context).removeRecord((String) msg.obj);
                break;
        }
    }
}
