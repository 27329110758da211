/*
 * Fetches the ads for the program being played, keeps them grouped by type, schedules pause and
 * timed ads for the play screen and sends ad stat events. requestAds sends one GET; onResponse
 * parses the reply into a type-to-list map and hands it to dataHandler, whose worker thread
 * replaces adsByType and calls dispatchAds. dispatchAds posts pause ads a second apart, and each
 * timed ad at its own start delay, to showHandler on the main thread. That handler gives pause ad
 * URLs to the listener and loads a timed ad's image first. basicParams is static, so all instances
 * share the stat fields of the last request.
 */
package com.alvilin.livevideo.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.imageloader.ImageLoadCallback;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livevideo.core.PlayAdvertiseEntity;
import com.alvilin.livevideo.util.VideoPlayAdvertise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.time.TimeService;

/**
 * in charge of data requesting, managing and controlling
 */
public class PlayingAdvertiseController implements OnRequestListener
{
    /**
     * Callback form used inside the controller: a pause ad comes as its id and image URL, a timed
     * ad as a loaded bitmap with its show time in ms and its position. A true return from
     * onShowTimerAdvertiseImage makes the controller report the ad as shown.
     */
    public interface PlayingAdvertiseListener
    {
        public boolean onShowTimerAdvertiseImage(String adId, Bitmap bm, long duration, VideoPlayAdvertise.AdPosition position);
        public void onPauseAdvertiseReady(String adId, String imageUrl);
        public void onPauseAdvertiseReady(String adId, String imageUrl, VideoPlayAdvertise videoPlayAdvertise);
    }

    /**
     * The video play screen's listener form: a pause ad arrives with its image loaded (as
     * onPauseAdvertiseReady(adId, bitmap)) and a timed ad with its place on screen. requestAds
     * hands it the ads through an AdvertiseListenerAdapter.
     */
    public interface AdvertiseListener
    {
        public boolean onAdvertiseDataLoaded();
        public void onGetPauseAdvertise(String url, PlayAdvertiseEntity ad);
        public void onPauseAdvertiseReady(String adId, Bitmap bm);
        public void onPauseAdvertiseReady(String url, Bitmap bm, PlayAdvertiseEntity ad);
        public boolean onShowTimerAdvertiseImage(String url, Bitmap bm, long time, PlayAdvertiseEntity.AdLayout layout);
    }

    /**
     * Loads each pause ad's image (with or without content) and passes the bitmap on; a timed ad's
     * position becomes its layout.
     */
    private class AdvertiseListenerAdapter implements PlayingAdvertiseListener
    {
        private final AdvertiseListener target;

        AdvertiseListenerAdapter(AdvertiseListener target) {
            this.target = target;
        }

        @Override
        public boolean onShowTimerAdvertiseImage(String adId, Bitmap bm, long duration, VideoPlayAdvertise.AdPosition position) {
            // A null position gives a null layout; otherwise the inner AdLayout is built on a new,
            // otherwise unused entity.
            PlayAdvertiseEntity.AdLayout layout = position == null ? null
                    : new PlayAdvertiseEntity().new AdLayout(position.gravity, position.x, position.y);
            return target.onShowTimerAdvertiseImage(adId, bm, duration, layout);
        }

        @Override
        public void onPauseAdvertiseReady(final String adId, String imageUrl) {
            loadImage(imageUrl, new ImageLoadCallback() {
                @Override
                public void onLoadSuccess(Drawable drawable) {
                    // The bitmap is passed on only while this adapter is still the controller's
                    // listener, so an image that arrives after another requestAds or after
                    // clearAds is dropped.
                    if (drawable instanceof BitmapDrawable && listener == AdvertiseListenerAdapter.this) {
                        target.onPauseAdvertiseReady(adId, ((BitmapDrawable) drawable).getBitmap());
                    }
                }

                @Override
                public void onLoadFailed(String msg) {
                }
            });
        }

        @Override
        public void onPauseAdvertiseReady(String adId, String imageUrl, VideoPlayAdvertise videoPlayAdvertise) {
            // The ad object is not passed on; both overloads reach the target's
            // onPauseAdvertiseReady(adId, bitmap).
            onPauseAdvertiseReady(adId, imageUrl);
        }
    }
    private static final String TAG = "VideoPlayingAdvertiseController";
    private Context context;
    private final Handler dataHandler;
    private final Handler showHandler;

    /**
     * Ads of the last accepted response, keyed by type such as "pause" and "bay_window"; replaced
     * on the worker thread by AdDataHandler and read by findAd and dispatchAds.
     */
    private HashMap<String, ArrayList<VideoPlayAdvertise>> adsByType = new HashMap<String, ArrayList<VideoPlayAdvertise>>();
    /**
     * Requests sent and not yet answered; cancelRequests marks each one invalid and empties the
     * list.
     */
    private List<Request> pendingRequests = new ArrayList<Request>();

    /**
     * the program id of the current play
     */
    private String programId = "";

    /**
     * the parameter which will bring in each stat request
     */
    private static HashMap<String, Object> basicParams;


    /**
     * Keeps the application context rather than the activity. dataHandler runs on a new worker
     * thread named VideoAdWorker and showHandler on the main thread, so storing results and
     * showing ads happen on different threads.
     */
    public PlayingAdvertiseController(Activity activity) {
        context = activity.getApplicationContext();
        final HandlerThread worker = new HandlerThread("VideoAdWorker");
        worker.start();
        dataHandler = new AdDataHandler(worker.getLooper());
        showHandler = new AdShowHandler(Looper.getMainLooper());
    }

    /**
     * Set by requestAds and cleared by clearAds; the show handler and the image callbacks read it
     * when they fire, so a cleared listener stops further ads.
     */
    private PlayingAdvertiseListener listener;

    @Override
    public void onResponse(Request request, int requestType, Response response) {
        if(response == null) {
            return;
        }

        try {
            pendingRequests.remove(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int state = response.getState();
        if(state != 1) {
            LogUtil.e(TAG, "http response error:" + state);
            return;
        }

        Object resultData = response.getResultData();
        switch (requestType) {
            case 257:
                HashMap<String, ArrayList<VideoPlayAdvertise>> result = new HashMap<String, ArrayList<VideoPlayAdvertise>>();
                try {
                    String content = (String) resultData;
                    LogUtil.t(TAG, "on get ads:"+content);
                    JSONObject root = new JSONObject(content);
                    final int code = root.getInt("code");
                    // A code other than 200 leaves the switch, so no data message is sent and the
                    // current ads stay.
                    if (code != 200) {
                        LogUtil.d(TAG, "no ads by code:" + code);
                        break;
                    }
                    JSONArray dataArray = root.getJSONArray("data");
                    Gson gson = new Gson();
                    JSONObject entryJson;
                    for (int i = 0; i < dataArray.length(); i++) {
                        entryJson = dataArray.getJSONObject(i);
                        final VideoPlayAdvertise data = gson.fromJson(entryJson.toString(), VideoPlayAdvertise.class);
                        // Gson fills the fields and parseAdvertise reads the "position" object; an
                        // entry that fails either step is skipped without stopping the loop.
                        if (data == null || !data.parseAdvertise(entryJson.optJSONObject("position"))) {
                            LogUtil.d(TAG, "invalid ad data:" + data);
                            continue;
                        }

                        // add to the right array
                        final String type = data.getType();

                        // filter out the app installed
                        if (data.hasCompleteDownloadInfo() && "pause".equals(type)) {
                            boolean appInstalled;
                            try {
                                // getPackageInfo throws when the package is not installed, and the
                                // catch counts that as absent; an installed app marks the ad
                                // skipped and keeps it out of the result.
                                PackageInfo appInfo = context.getPackageManager().getPackageInfo(data.getDownloadApp().getPackageName(), 0);
                                appInstalled = appInfo != null;
                            } catch (Exception e) {
                                LogUtil.d(TAG, "get app not installed:" + data.getDownloadApp().getPackageName());
                                appInstalled = false;
                            }

                            data.setSkipped(appInstalled);
                            if (appInstalled) {
                                LogUtil.d(TAG, "skip this app as it is installed:" + data.getDownloadApp().getPackageName());
                                continue;
                            }
                        }

                        // Each type's list is created with its first ad.
                        ArrayList<VideoPlayAdvertise> ads = result.get(type);
                        if (ads == null) {
                            ads = new ArrayList<VideoPlayAdvertise>();
                            result.put(type, ads);
                        }
                        ads.add(data);
                        LogUtil.d(TAG, "add one ad data to type:" + data.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A parse failure part way through keeps the entries grouped so far; a non-empty
                // result replaces any data message still queued.
                if (result.size() > 0) {
                    dataHandler.removeMessages(MSG_ON_GET_ADVERTISE_DATA);
                    dataHandler.obtainMessage(MSG_ON_GET_ADVERTISE_DATA, result).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first ad of that type whose id equals adId ignoring case, or null for an empty
     * argument, an unknown type or no match.
     */
    private VideoPlayAdvertise findAd(String type, String adId) {
        if (StringUtil.isEmpty(type) || StringUtil.isEmpty(adId)) {
            return null;
        }

        final ArrayList<VideoPlayAdvertise> ads = adsByType.get(type);
        if (ads == null) {
            LogUtil.e(TAG, "not found ad type:" + type);
            return null;
        }

        for (VideoPlayAdvertise ad : ads) {
            if (ad.getAdId().equalsIgnoreCase(adId)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Sends a session event for a shown ad, built from the static basicParams plus the ad's stat
     * id, show time and content; an ad with no type id is only logged. The session id joins the ad
     * id and the current time.
     */
    private static void reportAdShown(VideoPlayAdvertise ad) {
        if (ad == null) {
            return;
        }

        try {
            if (StringUtil.isEmpty(ad.getTypeId())) {
                LogUtil.e(TAG, "data has no stat id:" + ad.getType());
                return;
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.putAll(basicParams);
            StatisticUtils.appendBasicInfo(params);
            params.put("session_id", "VideoAd" + ad.getAdId() + TimeService.getTime());
            params.put("stat_id", ad.getTypeId());
            params.put("total_duration", ad.getShowMillis());
            params.put("if_play", 1);
            params.put("content_url", ad.getContent().getUrl());
            params.put("content_type", ad.getContent().getCategory());
            params.put("ad_id", ad.getAdId());
            AlvilinApplication.getBackend().onSessionEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps an AdvertiseListener so that pause ad images are loaded before the screen gets them.
     */
    public boolean requestAds(String entranceType, String videoId, String title, int videoType,
                              int episode, AdvertiseListener listener) {
        return requestAds(entranceType, videoId, title, videoType, episode, new AdvertiseListenerAdapter(listener));
    }

    public boolean requestAds(String entranceType, String videoId, String title, int videoType,
                              int episode, PlayingAdvertiseListener listener) {
        // A repeat call for the current program, compared ignoring case, changes nothing, not even
        // the listener.
        if (programId != null && programId.equalsIgnoreCase(videoId)) {
            return false;
        }

        programId = videoId;
        // Before the new listener is set, pending requests are marked invalid and queued timing ad
        // and data messages are removed.
        cancelRequests();
        basicParams = null;

        showHandler.removeMessages(MSG_LOAD_TIMING_ADVERTISE);
        dataHandler.removeMessages(MSG_ON_GET_ADVERTISE_DATA);

        Request request = new Request();
        this.listener = listener;

        // basicParams is static, so this replaces the stat fields for every instance.
        basicParams = new HashMap<String, Object>();
        basicParams.put("entrance_type", entranceType);
        basicParams.put("program_id", videoId);
        basicParams.put("program_category_id", "" + videoType);
        basicParams.put("program_title", title);

        try {
            request.setUrl(UrlParamsModel.getHttpUrl("ad_api"));
            request.setRequestType(257);
            request.setOnRequestListener(this);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());

            List<NameValuePair> uriParam = new ArrayList<NameValuePair>();
            uriParam.add(new BasicNameValuePair("program_id", videoId));
            uriParam.add(new BasicNameValuePair("category_id", "" + videoType));
            uriParam.add(new BasicNameValuePair("program_title", title));
            uriParam.add(new BasicNameValuePair("VideoType", entranceType));
            uriParam.add(new BasicNameValuePair("episode_num", "" + episode));
            // The login flag is sent as the text of a boolean, "true" or "false".
            uriParam.add(new BasicNameValuePair("VideoAccountLogin", "" + VideoAccountCenter.isLoginExpired()));
            request.setUriParam(uriParam);

            // Only a request that doGet accepted is kept for cancelling; an exception while
            // building the request sends nothing.
            final boolean succeed = HttpConnectManager.getInstance().doGet(request);
            if (succeed && pendingRequests != null) {
                pendingRequests.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Builds the base map for download-app stat events: basicParams when set, basic info, a
     * time-based session id and a fixed stat id, then the ad's content and app fields. Returns
     * null for a null ad, an ad without complete download info, or one with an empty content URL.
     */
    public static HashMap<String, Object> buildStatParams(VideoPlayAdvertise ad) {
        if (ad == null || !ad.hasCompleteDownloadInfo()) {
            return null;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        if (basicParams != null) {
            params.putAll(basicParams);
        }
        StatisticUtils.appendBasicInfo(params);
        params.put("session_id", "VideoAdApp" + TimeService.getTime());
        params.put("stat_id", "57aad92ba3107ce2022d3a95");
        if (StringUtil.isEmpty(ad.getContent().getUrl())) {
            return null;
        }
        params.put("content_url", ad.getContent().getUrl());
        params.put("content_type", ad.getContent().getCategory());
        params.put("ad_id", ad.getAdId());

        if (ad.hasCompleteDownloadInfo()) {
            params.put("name", ad.getDownloadApp().getTitle());
            params.put("package", ad.getDownloadApp().getPackageName());
        }
        return params;
    }

    private static final int MSG_ON_GET_ADVERTISE_DATA = 0x201;
    /**
     * Runs on the VideoAdWorker thread; only the data messages posted by onResponse arrive here.
     */
    private class AdDataHandler extends Handler
    {
        public AdDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ON_GET_ADVERTISE_DATA: {
                    if (msg.obj == null || !(msg.obj instanceof HashMap<?, ?>)) {
                        break;
                    }

                    // The batch replaces all earlier ads, so types that are absent from it are
                    // dropped.
                    adsByType.clear();
                    adsByType.putAll((HashMap<String, ArrayList<VideoPlayAdvertise>>)msg.obj);
                    // With no listener set, the ads are stored but nothing is scheduled.
                    dispatchIfListening();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void dispatchIfListening() {
        try {
            if (listener != null) {
                dispatchAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int MSG_SHOW_ADVERTISE = 0x301;
    private static final int MSG_LOAD_TIMING_ADVERTISE = 0x302;

    /**
     * 1. prepare and latch data in data worker thread
     * 2. dispatch the message to show handler(main thread)
     * 3. load image from net in main thread and display it
     */
    private class AdShowHandler extends Handler
    {
        public AdShowHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A pause ad with content goes through the three-argument callback with the ad
                // itself; one without content goes with id and URL only.
                case MSG_SHOW_ADVERTISE: {
                    if (msg.obj == null || !(msg.obj instanceof VideoPlayAdvertise))
                        break;

                    final VideoPlayAdvertise pauseAd = (VideoPlayAdvertise) msg.obj;
                    final PlayingAdvertiseListener cb = listener;
                    if (cb != null) {
                        if (pauseAd.hasContent()) {
                            cb.onPauseAdvertiseReady(pauseAd.getAdId(), pauseAd.getContent().getUrl(), pauseAd);
                        } else {
                            cb.onPauseAdvertiseReady(pauseAd.getAdId(), pauseAd.getContent().getUrl());
                        }
                    }
                    break;
                }
                case MSG_LOAD_TIMING_ADVERTISE: {
                    if (msg.obj == null || !(msg.obj instanceof VideoPlayAdvertise)) {
                        LogUtil.t(TAG, "GET MSG_LOAD_TIMING_ADVERTISE illegal");
                        break;
                    }

                    VideoPlayAdvertise ad = (VideoPlayAdvertise) msg.obj;
                    LogUtil.t(TAG, "GET MSG_LOAD_TIMING_ADVERTISE:" + ad.getAdId());
                    // A timed ad is shown only after its image loads; AdImageCallback does the
                    // rest.
                    loadAdImage(ad, new AdImageCallback(ad));
                    break;
                }
                default:
                    break;   
            }
        }
    }

    /**
     * Hands a loaded timed-ad image to the listener and reports the ad as shown when the listener
     * says it was displayed; non-bitmap and recycled images are dropped.
     */
    private class AdImageCallback implements ImageLoadCallback
    {
        private VideoPlayAdvertise ad;
        public AdImageCallback(VideoPlayAdvertise ad) {
            this.ad = ad;
        }

        @Override
        public void onLoadSuccess(Drawable drawable) {
            try {
                LogUtil.t(TAG, "load image success for id:" + ad.getAdId());
                if (listener == null)
                    return;
                if (!(drawable instanceof BitmapDrawable))
                    return;
                final BitmapDrawable bd = (BitmapDrawable) drawable;
                if (bd.getBitmap().isRecycled())
                    return;

                long duration;
                if (ad != null) {
                    // getShowMillis() is multiplied by 1000, so 8 gives 8000 ms; zero or a
                    // negative value falls back to 10000 ms.
                    duration = ad.getShowMillis() * 1000L;
                } else {
                    duration = 10000L;
                }
                if (duration <= 0) {
                    duration = 10000L;
                }
                boolean displayed = listener.onShowTimerAdvertiseImage(ad.getAdId(), bd.getBitmap(), duration, ad.getPosition());
                if (displayed) {
                    reportAdShown(ad);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(String msg) {
        }
    }

    /**
     * Runs on the worker thread and only posts to showHandler. Pause ads go in rotated order, 1000
     * ms apart starting at 1000 ms; timed ads go at their own start delay.
     */
    private void dispatchAds() {
        ArrayList<VideoPlayAdvertise> pauseAds = getAdsOfType("pause");
        LogUtil.t(TAG, "MSG_ON_GET_ADVERTISE_DATA pause:" + pauseAds);
        if (pauseAds != null && pauseAds.size() > 0 && listener != null) {
            int delay = 0;
            int size = pauseAds.size();
            int seed = Math.abs((int) TimeService.getTime());
            VideoPlayAdvertise ad;
            for (int i=0; i<size; i++) {
                // The time-based seed rotates the starting ad: with size 3 and seed 7 the indices
                // are 1, 2, 0 at 1000, 2000 and 3000 ms.
                ad = pauseAds.get((i + seed) % size);
                showHandler.sendMessageDelayed(showHandler.obtainMessage(MSG_SHOW_ADVERTISE, ad), delay += 1000);
            }
        }

        ArrayList<VideoPlayAdvertise> timerAds = getAdsOfType("bay_window");
        LogUtil.t(TAG, "MSG_ON_GET_ADVERTISE_DATA timer:" + timerAds);
        if (timerAds != null && timerAds.size() > 0) {
            for (VideoPlayAdvertise ad : timerAds) {
                // getStartMillis() is multiplied by 1000 as well, e.g. 5 gives a delay of 5000 ms
                // after dispatch.
                final long delay = ad.getStartMillis() * 1000L;
                final Message msg = showHandler.obtainMessage(MSG_LOAD_TIMING_ADVERTISE, ad);
                showHandler.sendMessageDelayed(msg, delay);
            }
        }
    }

    private void cancelRequests() {
        try {
            if (!pendingRequests.isEmpty()) {
                for (Request request : pendingRequests) {
                    request.setInvalid(true);
                }
                pendingRequests.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs basicParams, so it acts only between requestAds and clearAds. An ad with download info
     * first sends a download stat event with if_play 1; every found ad is then reported as shown.
     */
    public void reportContentFeedback(String type, String adId) {
        LogUtil.t(TAG, "onShowAdContentFeedback:" + type + "." + adId);

        if (basicParams == null || !StringUtil.isNotEmpty(type) || !StringUtil.isNotEmpty(adId)) {
            return;
        }

        try {
            VideoPlayAdvertise ad = findAd(type, adId);
            if (ad == null) {
                LogUtil.e(TAG, "not found ad id:" + adId);
                return;
            }


            if (ad.hasCompleteDownloadInfo()) {
                try {
                    HashMap<String, Object> map = buildStatParams(ad);
                    if (map != null) {
                        StatisticUtils.appendBasicInfo(map);
                        map.put("if_play", 1);
                        AlvilinApplication.getBackend().onSessionEvent(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            reportAdShown(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The pause ad of the given type and id was shown: the same report as reportContentFeedback. */
    public void showAdContent(String type, String adId) {
        reportContentFeedback(type, adId);
    }

    /**
     * Sends the download-app stat event with download_ok = 1, or with download_fail = 1 plus the
     * error code; nothing is sent when buildStatParams returns null.
     */
    public static void reportDownloadResult(boolean success, int error, VideoPlayAdvertise ad) {
        if (ad == null)
            return;
        try {
            HashMap<String, Object> map = buildStatParams(ad);
            if (map == null) {
                return;
            }
            StatisticUtils.appendBasicInfo(map);
            if (success) {
                map.put("download_ok", 1);
            } else {
                map.put("download_fail", 1);
                map.put("error", error);
            }
            AlvilinApplication.getBackend().onSessionEvent(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one extra key with a non-negative value to the download-app stat event; a null ad, an
     * empty key or a negative value sends nothing.
     */
    public static void reportAdValue(String key, int value, VideoPlayAdvertise ad) {
        if (ad == null || StringUtil.isEmpty(key) || value < 0) {
            return;
        }
        try {
            HashMap<String, Object> map = buildStatParams(ad);
            if (map == null) {
                return;
            }
            StatisticUtils.appendBasicInfo(map);
            map.put(key, value);
            AlvilinApplication.getBackend().onSessionEvent(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for an empty type or a type with no stored ads.
     */
    private ArrayList<VideoPlayAdvertise> getAdsOfType(String type) {
        if (StringUtil.isNotEmpty(type)) {
            return adsByType.get(type);
        }
        return null;
    }

    /**
     * Removes queued data messages, drops the listener and stat fields and cancels requests; each
     * ad list is emptied but its type key stays. Queued show messages still fire, but they find no
     * listener and do nothing.
     */
    public void clearAds() {
        dataHandler.removeCallbacksAndMessages(null);
        listener = null;
        basicParams = null;
        cancelRequests();

        try {
            for (String type : adsByType.keySet()) {
                final ArrayList<VideoPlayAdvertise> ads = getAdsOfType(type);
                if (ads != null) {
                    ads.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** Drops the ads and the listener when the play screen goes, then ends the worker looper. */
    public void release() {
        clearAds();
        dataHandler.getLooper().quit();
    }

    /**
     * Loads the URL with load mode 0 into a new OverrideSizeTarget bound to this controller; the
     * callback receives the result.
     */
    private void loadImage(String url, ImageLoadCallback callback) {
        ImageLoaderManager.getInstance().loadIntoTarget(context, new OverrideSizeTarget(this),
                new ImageRequest.Builder()
                        .setImageUrl(url)
                        .setLoadMode(0)
                        .setCallback(callback)
                        .build());
    }

    /**
     * Does the same as loadImage for the ad's content URL.
     */
    private void loadAdImage(VideoPlayAdvertise ad, ImageLoadCallback callback) {
        ImageLoaderManager.getInstance().loadIntoTarget(context, new OverrideSizeTarget(this),
                new ImageRequest.Builder()
                        .setImageUrl(ad.getContent().getUrl())
                        .setLoadMode(0)
                        .setCallback(callback)
                        .build());
    }
}
