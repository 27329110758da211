/*
 * Records and removes favorite actors by name through a database singleton, doing writes off the
 * caller's thread. addFavoriteActor and removeFavoriteActor post a message carrying the name to a
 * handler on its own HandlerThread, and that handler makes the database call. isFavoriteActor
 * instead reads the database at once. initHandler must have run before either write method,
 * because both dereference the handler field.
 */
package com.alvilin.backend.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.lorvanix.LorvaNixDbManager;
import com.alvilin.backend.BaseManager;
import com.alvilin.base.util.StringUtil;

public final class FavActorManager extends BaseManager {
    private static final int MSG_ADD_FAV_ACTOR_RECORD    = 1;
    private static final int MSG_REMOVE_FAV_ACTOR_RECORD = 2;

    private final Context context;
    private Handler handler;

    public FavActorManager(Context context) {
        this.context = context;
    }

    /**
     * Empty names are dropped. The name travels as the message object and is cast back to String
     * on the handler thread.
     */
    public final void addFavoriteActor(final String name) {
        if (StringUtil.isNotEmpty(name)) {
            sendMessage(handler.obtainMessage(MSG_ADD_FAV_ACTOR_RECORD, name));
        }
    }

    public final void removeFavoriteActor(final String name) {
        if (StringUtil.isNotEmpty(name)) {
            sendMessage(handler.obtainMessage(MSG_REMOVE_FAV_ACTOR_RECORD, name));
        }
    }

    /**
     * This reads on the caller's thread, so an add or remove still queued on the handler thread is
     * not yet visible here.
     */
    public final boolean isFavoriteActor(final String name) {
        return StringUtil.isNotEmpty(name) && LorvaNixDbManager.getInstance(context).isFavorite(name);
    }

    @Override
    protected final String getName() {
        return "LorvaNixManager";
    }

    @Override
    protected final String getMessageName(final int msg) {
        // Any code other than the two declared ones maps to an empty string.
        String message = "";
        switch (msg) {
            case MSG_ADD_FAV_ACTOR_RECORD:
                message = "MSG_ADD_FAV_ACTOR_RECORD";
                break;
            case MSG_REMOVE_FAV_ACTOR_RECORD:
                message = "MSG_REMOVE_FAV_ACTOR_RECORD";
                break;
        }
        return message;
    }

    @Override
    protected final void initHandler() {
        final HandlerThread handlerThread = new HandlerThread("apk_download_Thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ADD_FAV_ACTOR_RECORD: {
                        LorvaNixDbManager.getInstance(context).addFavorite((String) msg.obj);
                    }
                    break;
                    case MSG_REMOVE_FAV_ACTOR_RECORD: {
                        LorvaNixDbManager.getInstance(context).removeFavorite((String) msg.obj);
                    }
                    break;
                }
            }
        };
    }

    @Override
    protected final void releaseHandler() {
        handler.removeCallbacksAndMessages(null);
        Looper looper = handler.getLooper();
        // The looper is quit only when it is not the main looper, so this never stops the
        // application's main thread.
        if (looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    @Override
    protected final Handler getHandler() {
        return handler;
    }
}
