package com.alvilin.backend;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Base of the backend service's managers. Each manager works on its own handler thread:
 * start/init/initMainHandler create the handler (through initHandler unless init is overridden),
 * stop/release/destroy/register tear it down (through releaseLooper unless release is
 * overridden). Messages are sent through the manager's getHandler().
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
        return String.valueOf(what);
    }

    protected void initHandler() {
    }

    protected void releaseLooper() {
    }

    protected void init() {
        initHandler();
    }

    protected void release() {
        releaseLooper();
    }

    public void start() {
        init();
    }

    public void stop() {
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
