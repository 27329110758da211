package com.alvilin.backend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Base of the backend service's managers. Each manager works on its own handler thread:
 * start/onStart/init/initMainHandler create the handler (through initHandler, or createHandler,
 * unless init is overridden), stop/onStop/release/destroy/register tear it down (through
 * releaseLooper, releaseHandler or destroyHandler unless release is overridden). Messages are
 * sent through the manager's getHandler(). The managers of other versions name this base
 * BackendManager or BackendModule and its hooks by their own names, which chain here.
 */
public abstract class BaseManager {

    protected abstract Handler getHandler();

    protected String getName() {
        return getClass().getSimpleName();
    }

    protected String getTag() {
        return getName();
    }

    /** Name of a message for the log; managers map their message codes. */
    protected String getMessageName(int what) {
        return getActionName(what);
    }

    protected String getActionName(int what) {
        return String.valueOf(what);
    }

    protected void initHandler() {
        createHandler();
    }

    protected void createHandler() {
    }

    protected void releaseLooper() {
        releaseHandler();
    }

    protected void releaseHandler() {
    }

    protected void init() {
        initHandler();
    }

    protected void release() {
        releaseLooper();
    }

    public void start() {
        onStart();
    }

    public void onStart() {
        init();
    }

    public void stop() {
        onStop();
    }

    public void onStop() {
        release();
    }

    public void initMainHandler() {
        init();
    }

    public void destroy() {
        release();
    }

    public void register() {
        release();
    }

    protected void sendMessageDelayed(int what, long delayMillis) {
        Handler handler = getHandler();
        if (handler == null) {
            Log.w(getTag(), "no handler for " + getMessageName(what));
            return;
        }
        Log.d(getTag(), "send " + getMessageName(what) + " in " + delayMillis + " ms");
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void scheduleMessage(int what, int delayMillis) {
        sendMessageDelayed(what, delayMillis);
    }

    protected void sendAction(int what, int delayMillis) {
        sendMessageDelayed(what, delayMillis);
    }

    protected void sendMessage(Message msg) {
        sendMessageDelayed(msg, 0);
    }

    protected void sendMessageDelayed(Message msg, long delayMillis) {
        Handler handler = getHandler();
        if (handler == null || msg == null) {
            Log.w(getTag(), "no handler or message");
            return;
        }
        Log.d(getTag(), "send " + getMessageName(msg.what) + " in " + delayMillis + " ms");
        handler.sendMessageDelayed(msg, delayMillis);
    }
}
