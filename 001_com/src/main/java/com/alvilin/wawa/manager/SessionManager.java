package com.alvilin.wawa.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

/** Keeps the signed-in player's session: tells the server the box's settings each minute while started. */
public class SessionManager {
    private static SessionManager sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mKeepAlive = new Runnable() {
        @Override
        public void run() {
            APIService service = ApiClient.getInstance().getService();
            JsonObject config = new JsonObject();
            config.addProperty("userId", AccountUtil.getUserId());
            ApiClient.getInstance().enqueue(service == null ? null : service.config(AccountUtil.getToken(),
                    ApiClient.json(config.toString())), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String params) {
                }

                @Override
                public void onFailure(String params) {
                }
            });
            mHandler.postDelayed(this, 60 * 1000);
        }
    };

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public void start() {
        stop();
        mHandler.post(mKeepAlive);
    }

    public void stop() {
        mHandler.removeCallbacks(mKeepAlive);
    }
}
