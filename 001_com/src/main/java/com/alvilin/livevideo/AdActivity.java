/*
 * Splash screen that shows an ad image from the local cache, falling back to the built-in splash
 * picture. Meanwhile a background HandlerThread downloads the image and refreshes the ad
 * configuration. Work reaches that thread as messages: 2 downloads a URL and 1 refreshes ads. One
 * looper runs them in order, so a download queued in onCreate runs before the refresh. Session
 * start and end events sharing one session id go to the backend service.
 */
package com.alvilin.livevideo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.alvilin.common.activity.BaseActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.cache.CacheManager;
import com.alvilin.common.entity.livevideo.AdInfo;
import com.alvilin.base.util.StringUtils;
import com.alvilin.livevideo.data.AdConfig;

import java.util.HashMap;

import app.time.TimeService;

public class AdActivity extends BaseActivity {
    private HandlerThread workThread;
    private WorkHandler workHandler;
    // 广告图片
    private ImageView adView;
    private String sessionId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_ad);

        adView = (ImageView) findViewById(R.id.ad_view);

        workThread = new HandlerThread("WorkThread");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());

        // 显示广告
        AdInfo adConfigInfo = AdConfig.getAdConfig(this);
        String url = null;
        if (adConfigInfo != null && !StringUtils.isEmpty(adConfigInfo.imageUrl)) {
            url = adConfigInfo.imageUrl;
        }
        // A cache hit with a live bitmap is shown at once. A missing or recycled bitmap queues a
        // download so a later launch can find it cached, and the splash is shown meanwhile.
        if (!StringUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getInstance(this).getBitmap(url, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                adView.setImageBitmap(bitmap);
            } else {
                requestImage(url);
                adView.setImageResource(R.drawable.splash);
            }
        } else {
            requestImage(url);
            adView.setImageResource(R.drawable.splash);
        }

        // The ad refresh is queued after any download request, so it runs second on the worker
        // thread.
        workHandler.sendEmptyMessage(1);
    }

    private void requestImage(final String url) {
        // 在工作线程下载图片
        Message message = new Message();
        message.what = 2;
        message.obj = url;
        workHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            // Pending messages are cleared before the thread quits, so queued work that has not
            // started is dropped.
            workHandler.removeCallbacksAndMessages(null);
        }

        if (workThread != null) {
            workThread.quit();
        }
    }

    private final class WorkHandler extends Handler {
        public WorkHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            switch(msg.what) {
            case 1:
                AdConfig.refreshAds(AdActivity.this.getApplicationContext());
                break;
            case 2:
                CacheManager.getInstance(AdActivity.this).downloadBitmap((String) msg.obj);
                break;
            }
        }
    }

    @Override
    protected final void onBackendConnected() {
        try {
            if (backendService != null) {
                // The session id is the current time as text. onBeforeDestroy reuses it so the
                // start and end events can be matched; it stays null if this method never ran.
                sessionId = String.valueOf(TimeService.getTime());
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("session_id", sessionId);
                event.put("session_type", "ad_count");
                event.put("event_type", "event_session_start");
                event.put("device_id", AccountApi.getDeviceId(this));
                event.put("time_stamp", TimeService.getTime());
                backendService.onSessionEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onBeforeDestroy() {
        try {
            if (backendService != null) {
                HashMap<String, Object> event = new HashMap<String, Object>();
                event.put("session_id", sessionId);
                event.put("session_type", "ad_count");
                // The end event carries no device_id, only the session id, session type, event
                // type and time.
                event.put("event_type", "event_session_end");
                event.put("time_stamp", TimeService.getTime());
                backendService.onSessionEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
