/*
 * Keeps the favorite-actor keys. Adds and removals become messages 1 and 2 for a LorvaNixHandler
 * on its own thread, which writes LorvaNixDb. isFavActor reads the database on the caller's
 * thread. initHandler must run before addFavActor or removeFavActor, because handler stays null
 * until then.
 */
package com.alvilin.backend.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.lorvanix.LorvaNixDb;
import shared.util.text.helper.LogHelper;

import com.alvilin.backend.BaseManager;
import com.alvilin.base.util.StringUtil;

public class LorvaNixManager extends BaseManager {

    final Context context;
    private Handler handler;

    public LorvaNixManager(Context context){
        super();
        this.context = context;
    }

    public void addFavActor(String key) {
        if (StringUtil.isNotEmpty(key)) {
            // A delay of 0 queues the write right away on the worker thread; null or empty keys
            // are dropped before that.
            sendMessageDelayed(handler.obtainMessage(1, key), 0);
        }
    }

    public void removeFavActor(String key) {
        if (StringUtil.isNotEmpty(key)) {
            sendMessageDelayed(handler.obtainMessage(2, key), 0);
        }
    }

    @Override
    protected void releaseLooper() {
        // Pending adds and removals that have not run yet are dropped.
        handler.removeCallbacksAndMessages(null);

        Looper looper = handler.getLooper();
        // Only a worker looper is quit; the main looper is never stopped.
        if (looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    @Override
    protected Handler getHandler() {
        return handler;
    }

    public boolean isFavActor(String key) {
        if (StringUtil.isNotEmpty(key)) {
            // Reads synchronously, so it may not yet see a key whose add message is still queued.
            return LorvaNixDb.getInstance(context).hasRecord(key);
        }
        return false;
    }

    @Override
    protected void initHandler() {
        HandlerThread ht = LogHelper.createHandlerThread("apk_download_Thread");
        handler = new LorvaNixHandler(this, ht.getLooper());
    }

    @Override
    protected String getMessageName(int i) {
        // Names only codes 1 and 2, which LorvaNixHandler handles; anything else gets an empty
        // name.
        switch (i) {
            case 1:
                return "MSG_ADD_FAV_ACTOR_RECORD";
            case 2:
                return "MSG_REMOVE_FAV_ACTOR_RECORD";
            default:
                return "";
        }
    }

    @Override
    protected String getTag() {
        return "LorvaNixManager";
    }
}
