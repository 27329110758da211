/*
 * Runs push SDK setup on a private background thread and hands received push messages to
 * registered listeners. One lazily created instance holds the context, the worker thread and its
 * handler. Call init first, because bindUser sends nothing while the handler is null. bindUser
 * then queues alias binding and a version tag, which the handler runs in queue order on the worker
 * looper. dispatchMessage gives each non-empty string to every listener in the order they were
 * added.
 */
package com.alvilin.common.GTPush;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.Md5Util;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.application.AlvilinApplication;

import java.util.ArrayList;
import java.util.List;

public final class GTPushManager {
    private boolean ready;

    private Context context;
    private HandlerThread workThread;
    private PushHandler workHandler;
    private final int MSG_INIT = 1001;
    private final int MSG_BIND_ALIAS = 1002;
    private final int MSG_SET_TAG = 1003;
    public interface MessageListener {
        public void onGTMessageReceived(String message);
    }

    private List<MessageListener> listeners = null;

    /**
     * The holder class is loaded on first call, so the single instance is created lazily, and the
     * JVM's class initialization runs its constructor only once.
     */
    public static GTPushManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        static final GTPushManager INSTANCE = new GTPushManager();
    }

    private GTPushManager() {

    }

    /**
     * Each call starts a new worker thread and queues SDK initialization as its first message.
     */
    public final void init(Context ctx) {
        Log.i("GTPushManager", "GTPushManager init:");
        this.context = ctx;
        workThread = new HandlerThread("WorkThread");
        workThread.start();
        workHandler = new PushHandler(workThread.getLooper());
        workHandler.sendEmptyMessage(MSG_INIT);
    }

    public final void addListener(MessageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<MessageListener>();
        }
        listeners.add(listener);
    }

    /**
     * Removes one matching entry; an emptied list is set to null, so dispatchMessage skips
     * delivery until a listener is added again.
     */
    public final void removeListener(MessageListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    /**
     * Drops pending messages before quitting the looper, and clears listeners, so no further
     * callbacks are delivered.
     */
    public final void release() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }

        if (workThread != null) {
            if (workThread.getLooper() != Looper.getMainLooper()) {
                workThread.quit();
            }
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public final void dispatchMessage(String msg) {
        List<MessageListener> current = listeners;
        if (!TextUtils.isEmpty(msg) && current != null) {
            // Iterates over a copy so listeners can add or remove themselves inside the callback;
            // such changes apply from the next dispatch.
            current = new ArrayList<MessageListener>(current);
            for (int i = 0; i < current.size(); i++) {
                current.get(i).onGTMessageReceived(msg);
            }
        }
    }

    public final void bindUser() {
        ready = true;

        if (workHandler != null) {
            workHandler.sendEmptyMessage(MSG_BIND_ALIAS);
        }

        // 以版本号作为标签
        String version = "Version" + ApplicationInfo.getVersionCode();
        if (workHandler != null) {
            // Any older pending tag request is removed first, so two quick bindUser calls leave
            // one tag message while both alias messages stay queued.
            Message msg = Message.obtain(workHandler, MSG_SET_TAG, version);
            workHandler.removeMessages(MSG_SET_TAG);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * 在工作线程中依次执行个推的初始化、绑定别名和设置标签操作
     */
    private final class PushHandler extends Handler {

        public PushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    PushManager.getInstance().initialize(context, GeiTuiPushService.class);
                    PushManager.getInstance().registerPushIntentService(context,
                            GeiTuiIntentService.class);
                    break;
                case MSG_BIND_ALIAS:
                    // The alias is the MD5 digest of the cached device id.
                    String uuid = Md5Util.getMD5ofStr(AccountApi.getCachedDeviceId(context));
                    Log.i("GTPushManager", "uuid-->" + uuid);
                    PushManager.getInstance().bindAlias(context, uuid);
                    break;
                case MSG_SET_TAG:
                    Tag tag = new Tag();
                    tag.setName((String)msg.obj);
                    Tag[] tags = new Tag[1];
                    tags[0] = tag;
                    // The current time in milliseconds is passed as the request's serial number
                    // string.
                    PushManager.getInstance().setTag(AlvilinApplication.getInstance(), tags,
                            "" + System.currentTimeMillis());
                    break;
                default:
                    break;
            }
        }
    }

}
