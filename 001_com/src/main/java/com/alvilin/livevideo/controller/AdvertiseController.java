/*
 * Fetches the ad list for the program being played, groups it by ad type, and schedules pause ads
 * and timed "bay_window" ads onto the main thread for a listener. It also reports show and
 * download statistics. loadAds sends an HTTP GET whose answer arrives in onResponse, which parses
 * it and posts the result to a background HandlerThread. There AdDataHandler replaces adsByType
 * and posts delayed messages to AdTimerHandler on the main looper. Pause ads reach the listener
 * directly, while timed ads first load their image and arrive through TimingImageCallback.
 * statParams is static, so every instance and the static report methods share it.
 */
package com.alvilin.livevideo.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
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
import com.alvilin.livevideo.focus.AdvertiseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the OnRequestListener of its own ad request, so the HTTP layer hands the response
 * straight back to onResponse.
 */
public final class AdvertiseController implements OnRequestListener {
    /**
     * Handled by AdDataHandler on the worker thread; the two codes below are handled by
     * AdTimerHandler on the main looper.
     */
    private static final int MSG_ON_GET_ADVERTISE_DATA = 0x0201;
    private static final int MSG_LOAD_TIMING_ADVERTISE = 0x0302;
    private static final int MSG_SHOW_PAUSE_ADVERTISE = 0x0301;

    /**
     * Maps an ad type to its ads in response order. It is written only by AdDataHandler on the
     * worker thread and is read by findAd and release.
     */
    private HashMap<String, ArrayList<AdvertiseEntity>> adsByType = new HashMap<String, ArrayList<AdvertiseEntity>>();
    /**
     * Holds requests that doGet accepted and that have not been answered yet. They are marked
     * invalid and dropped when a new program loads or on release.
     */
    private List<Request> pendingRequests = new ArrayList<Request>();

    private final Handler workerHandler;
    private final Handler mainHandler;

    private Activity activity;
    private AdvertiseListener listener;
    /**
     * Common statistic fields for the current program. It is null before the first load and after
     * release, which makes reportAdContentShown return early and makes buildStatMap omit these
     * fields.
     */
    private static HashMap<String, Object> statParams = null;
    /**
     * Starts empty, so a first loadAds call with an empty videoId counts as the same program and
     * sends nothing.
     */
    private String programId = "";

    /**
     * Each instance starts its own worker thread, and that looper runs until release quits it.
     */
    public AdvertiseController(Activity activity) {
        this.activity = activity;
        HandlerThread workerThread = new HandlerThread("VideoAdWorker");
        workerThread.start();
        workerHandler = new AdDataHandler(workerThread.getLooper());
        mainHandler = new AdTimerHandler(Looper.getMainLooper());
    }

    /**
     * Acts only when videoId differs, ignoring case, from the last program. A repeated call for
     * the same program does nothing, and the listener passed with it is not stored. The steps are
     * to cancel in-flight requests, drop queued timing ads and unprocessed results, rebuild
     * statParams and then send the GET.
     */
    public final boolean loadAds(String videoType, String videoId, String videoName,
                                 int categoryId, int partId, AdvertiseListener listener) {
        if (programId == null || !programId.equalsIgnoreCase(videoId)) {
            programId = videoId;
            cancelPendingRequests();
            statParams = null;
            // Clearing these queues keeps ads and results from the previous program from appearing
            // after the switch.
            mainHandler.removeMessages(MSG_LOAD_TIMING_ADVERTISE);
            workerHandler.removeMessages(MSG_ON_GET_ADVERTISE_DATA);
            Request request = new Request();
            this.listener = listener;
            statParams = new HashMap<String, Object>();
            statParams.put("entrance_type", videoType);
            statParams.put("program_id", videoId);
            statParams.put("program_category_id", String.valueOf(categoryId));
            statParams.put("program_title", videoName);
            try {
                request.setUrl(UrlParamsModel.getHttpUrl("ad_api"));
                // onResponse matches this same request type to choose the ad parser.
                request.setRequestType(257);
                request.setOnRequestListener(this);
                request.setHttpHead(HttpUtil.getBaseHttpHeader());
                List<BasicNameValuePair> uriParams = new ArrayList<BasicNameValuePair>();
                uriParams.add(new BasicNameValuePair("program_id", videoId));
                uriParams.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
                uriParams.add(new BasicNameValuePair("program_title", videoName));
                uriParams.add(new BasicNameValuePair("VideoType", videoType));
                uriParams.add(new BasicNameValuePair("episode_num", String.valueOf(partId)));
                // String concatenation turns the login flag into "true" or "false".
                uriParams.add(new BasicNameValuePair("VideoAccountLogin", VideoAccountCenter.isLoginValid() + ""));
                request.setUriParam(uriParams);
                // Only requests that doGet accepted are remembered, so only those can be cancelled
                // later.
                if (HttpConnectManager.getInstance().doGet(request)) {
                    if (pendingRequests != null) {
                        pendingRequests.add(request);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Looks up the ad by type and id in the current result and reports a play. For app-download
     * ads it also sends the "if_play" event through buildStatMap. An unknown id is only logged.
     */
    public final void reportAdContentShown(String adType, String adId) {
        LogUtil.t("VideoPlayingAdvertiseController",
                "onShowAdContentFeedback:" + adType + "." + adId);
        try {
            if (statParams == null || !StringUtil.isNotEmpty(adType) || !StringUtil.isNotEmpty(adId)) {
                return;
            }
            AdvertiseEntity data = findAd(adType, adId);
            if (data == null) {
                LogUtil.e("VideoPlayingAdvertiseController", "not found ad id:" + adId);
            } else {
                if (data.hasDownloadApp()) {
                    reportAdEvent("if_play", data);
                }
                reportAdPlay(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the list for that type in order and compares ids ignoring case, so with duplicate ids
     * the earliest ad in the response wins.
     */
    private AdvertiseEntity findAd(String adType, String adId) {
        if (!StringUtil.isEmpty(adType) && !StringUtil.isEmpty(adId)) {
            ArrayList<AdvertiseEntity> ads = adsByType.get(adType);
            if (ads != null) {
                for (AdvertiseEntity adItem : ads) {
                    if (adItem.getAdId().equalsIgnoreCase(adId)) {
                        return adItem;
                    }
                }
            } else {
                LogUtil.e("VideoPlayingAdvertiseController", "not found ad type:" + adType);
            }
        }
        return null;
    }

    /**
     * Copies statParams, adds basic info and the ad's fields, and sends the map to the backend
     * service. Ads without a placement id are logged and not reported.
     */
    private static void reportAdPlay(AdvertiseEntity adItem) {
        if (adItem != null) {
            try {
                if (StringUtil.isEmpty(adItem.getPlacementId())) {
                    LogUtil.e("VideoPlayingAdvertiseController",
                            "data has no stat id:" + adItem.getType());
                    return;
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.putAll(statParams);
                StatisticUtils.appendBasicInfo(data);
                // The session id joins the ad id and the server time, for example ad "a1" at time
                // 1700 gives "VideoAda11700".
                data.put("session_id", "VideoAd" + adItem.getAdId() + TimeService.getServerTime());
                data.put("stat_id", adItem.getPlacementId());
                data.put("total_duration", adItem.getShowMillis());
                data.put("if_play", 1);
                data.put("content_url", adItem.getContent().getUrl());
                data.put("content_type", adItem.getContent().getContentType());
                data.put("ad_id", adItem.getAdId());
                AlvilinApplication.getBackendService().reportStatistic(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a start_download flag for app-download ads only. When buildStatMap returns null,
     * nothing is sent.
     */
    public static void reportStartDownload(AdvertiseEntity data) {
        if (data != null) {
            try {
                HashMap<String, Object> dataMap = buildStatMap(data);
                if (dataMap != null) {
                    StatisticUtils.appendBasicInfo(dataMap);
                    dataMap.put("start_download", 1);
                    AlvilinApplication.getBackendService().reportStatistic(dataMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A success writes download_ok. A failure writes download_fail and puts the result code under
     * "error".
     */
    public static void reportDownloadResult(boolean isSuccess, int resultCode, AdvertiseEntity data) {
        if (data != null) {
            try {
                HashMap<String, Object> dataMap = buildStatMap(data);
                if (dataMap != null) {
                    StatisticUtils.appendBasicInfo(dataMap);
                    if (isSuccess) {
                        dataMap.put("download_ok", 1);
                    } else {
                        dataMap.put("download_fail", 1);
                        dataMap.put("error", resultCode);
                    }
                    AlvilinApplication.getBackendService().reportStatistic(dataMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event name becomes a key with value 1, so evt "if_play" adds "if_play" mapped to 1. An
     * empty name sends nothing.
     */
    public static void reportAdEvent(String evt, AdvertiseEntity data) {
        if (data != null && !StringUtil.isEmpty(evt)) {
            try {
                HashMap<String, Object> dataMap = buildStatMap(data);
                if (dataMap != null) {
                    StatisticUtils.appendBasicInfo(dataMap);
                    dataMap.put(evt, 1);
                    AlvilinApplication.getBackendService().reportStatistic(dataMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for ads without a download app or with an empty content URL, and every caller
     * then sends nothing. Every download-app event shares the fixed stat_id. Its session id comes
     * from server time only, so the ad is identified only by ad_id, name and package.
     */
    private static HashMap<String, Object> buildStatMap(AdvertiseEntity adItem) {
        if (adItem != null && adItem.hasDownloadApp()) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            if (statParams != null) {
                dataMap.putAll(statParams);
            }
            StatisticUtils.appendBasicInfo(dataMap);
            dataMap.put("session_id", "VideoAdApp" + TimeService.getServerTime());
            dataMap.put("stat_id", "57aad92ba3107ce2022d3a95");
            if (!StringUtil.isEmpty(adItem.getContent().getUrl())) {
                dataMap.put("content_url", adItem.getContent().getUrl());
                dataMap.put("content_type", adItem.getContent().getContentType());
                dataMap.put("ad_id", adItem.getAdId());
                if (adItem.hasDownloadApp()) {
                    dataMap.put("name", adItem.getDownloadApp().getName());
                    dataMap.put("package", adItem.getDownloadApp().getPackageName());
                }
                return dataMap;
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes to it change adsByType. It returns null for an
     * empty or unknown type.
     */
    private ArrayList<AdvertiseEntity> getAdsByType(String adType) {
        return StringUtil.isNotEmpty(adType) ? adsByType.get(adType) : null;
    }

    /**
     * The Request objects are marked invalid and then forgotten. Any exception is caught here, so
     * loadAds and release continue either way.
     */
    private void cancelPendingRequests() {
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
     * Clears the worker queue first so a queued result cannot refill adsByType. Main-thread
     * messages stay queued, but with listener null pause messages return at once and timing images
     * skip the listener in onSuccess. Quitting the looper last means this instance cannot process
     * new results afterwards.
     */
    public final void release() {
        workerHandler.removeCallbacksAndMessages(null);
        listener = null;
        statParams = null;
        cancelPendingRequests();
        try {
            // Each list is emptied, but the type keys stay in the map.
            for (String adType : adsByType.keySet()) {
                ArrayList<AdvertiseEntity> ads = getAdsByType(adType);
                if (ads != null) {
                    ads.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        workerHandler.getLooper().quit();
    }

    /**
     * Runs on whatever thread the HTTP layer calls back on and passes the parsed result to the
     * worker thread. Any state other than 1 is only logged. For the ad request, the body must hold
     * "code" 200 and a "data" array.
     */
    @Override
    public final void onResponse(Request request, int requestType, Response response) {
        if (response != null) {
            try {
                pendingRequests.remove(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int resultState = response.getState();
            if (resultState != 1) {
                LogUtil.e("VideoPlayingAdvertiseController", "http response error:" + resultState);
            } else if (requestType == 257) {
                // The map is filled locally and handed over whole, so the worker never sees it
                // half built.
                HashMap<String, ArrayList<AdvertiseEntity>> requestResult = new HashMap<String, ArrayList<AdvertiseEntity>>();
                try {
                    String responseBody = (String) response.getResultData();
                    LogUtil.t("VideoPlayingAdvertiseController", "on get ads:" + responseBody);
                    JSONObject jsonResult = new JSONObject(responseBody);
                    int responseCode = jsonResult.getInt("code");
                    if (responseCode != 200) {
                        LogUtil.d("VideoPlayingAdvertiseController", "no ads by code:" + responseCode);
                    } else {
                        JSONArray adsJsonArray = jsonResult.getJSONArray("data");
                        Gson gson = new Gson();
                        // A parse error partway through the array jumps to the outer catch. Items
                        // already grouped are still posted below.
                        for (int i = 0; i < adsJsonArray.length(); i++) {
                            JSONObject adItemJson = adsJsonArray.getJSONObject(i);
                            String json = adItemJson.toString();
                            AdvertiseEntity adData = gson.fromJson(json, AdvertiseEntity.class);
                            // An item is kept only if Gson builds it and parse accepts its
                            // "position" object. Other items are logged and skipped.
                            if (adData != null && adData.parse(adItemJson.optJSONObject("position"))) {
                                String adType = adData.getType();
                                // App-download pause ads are dropped when the app is already installed
                                if (adData.hasDownloadApp() && "pause".equals(adType)) {
                                    boolean isAppInstalled;
                                    try {
                                        // getPackageInfo throws for a missing package, and the
                                        // catch treats any failure as not installed.
                                        isAppInstalled = activity.getPackageManager().getPackageInfo(adData.getDownloadApp().getPackageName(), 0) != null;
                                    } catch (Exception e) {
                                        LogUtil.d("VideoPlayingAdvertiseController", "get app not installed:"
                                                + adData.getDownloadApp().getPackageName());
                                        isAppInstalled = false;
                                    }
                                    // The flag is set on the entity either way, so a kept ad
                                    // carries false.
                                    adData.setSkipped(isAppInstalled);
                                    if (isAppInstalled) {
                                        LogUtil.d("VideoPlayingAdvertiseController", "skip this app as it is installed:"
                                                + adData.getDownloadApp().getPackageName());
                                        continue;
                                    }
                                }
                                // Groups by type, for example items typed pause, bay_window, pause
                                // give pause with the first and third items and bay_window with
                                // the second.
                                ArrayList<AdvertiseEntity> ads = requestResult.get(adType);
                                if (ads == null) {
                                    ads = new ArrayList<AdvertiseEntity>();
                                    requestResult.put(adType, ads);
                                }
                                ads.add(adData);
                                LogUtil.d("VideoPlayingAdvertiseController", "add one ad data to type:" + adData.getType());
                            } else {
                                LogUtil.d("VideoPlayingAdvertiseController", "invalid ad data:" + adData);
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // An empty or failed response posts nothing, so ads from an earlier result for
                // this controller stay in place.
                if (requestResult.size() > 0) {
                    // Drops any older result that is still unprocessed, so only the latest one is
                    // applied.
                    workerHandler.removeMessages(MSG_ON_GET_ADVERTISE_DATA);
                    workerHandler.obtainMessage(MSG_ON_GET_ADVERTISE_DATA, requestResult).sendToTarget();
                }
            }
        }
    }

    /**
     * Posts one delayed message per ad. The start value is multiplied by 1000, so 30 fires 30000
     * ms after scheduling. Delays count from when the result is processed, not from a playback
     * position.
     */
    private void scheduleTimingAds(ArrayList<AdvertiseEntity> timerAds) {
        if (timerAds != null && timerAds.size() > 0) {
            for (AdvertiseEntity adItem : timerAds) {
                Message timerEvt = mainHandler.obtainMessage(MSG_LOAD_TIMING_ADVERTISE, adItem);
                mainHandler.sendMessageDelayed(timerEvt, adItem.getStartMillis() * 1000L);
            }
        }
    }

    /**
     * Posts every pause ad one second apart in rotated order. With three ads and sequenceNo 7, the
     * start index is 7 % 3 = 1, so ads 1, 2 and 0 fire at 1000, 2000 and 3000 ms.
     */
    private void schedulePauseAds(ArrayList<AdvertiseEntity> pauseAds) {
        if (pauseAds != null && pauseAds.size() > 0 && listener != null) {
            int length = pauseAds.size();
            // Start from a time-based offset so the order rotates, one ad per second
            int sequenceNo = Math.abs((int) TimeService.getServerTime());
            int timeline = 0;
            for (int i = 0; i < length; i++) {
                AdvertiseEntity adItem = pauseAds.get((i + sequenceNo) % length);
                Message pauseEvt = mainHandler.obtainMessage(MSG_SHOW_PAUSE_ADVERTISE, adItem);
                timeline += 1000;
                mainHandler.sendMessageDelayed(pauseEvt, timeline);
            }
        }
    }

    /**
     * Runs on the main looper, so every listener callback from here happens on the UI thread.
     */
    private final class AdTimerHandler extends Handler {
        public AdTimerHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_TIMING_ADVERTISE:
                    // Rejects messages whose payload is not an ad entity.
                    if (msg.obj == null || !(msg.obj instanceof AdvertiseEntity)) {
                        LogUtil.t("VideoPlayingAdvertiseController",
                                "GET MSG_LOAD_TIMING_ADVERTISE illegal");
                        return;
                    }
                    AdvertiseEntity adData = (AdvertiseEntity) msg.obj;
                    LogUtil.t("VideoPlayingAdvertiseController",
                            "GET MSG_LOAD_TIMING_ADVERTISE:" + adData.getAdId());
                    // The image is requested with caching off, and the result arrives in
                    // TimingImageCallback.
                    ImageLoaderManager.getInstance().loadIntoTarget(activity, new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> animation) { }
                    }, new ImageRequest.Builder()
                            .setImageUrl(adData.getContent().getUrl()).setSkipMemoryCache(true).setDiskCacheStrategy(3)
                            .setCallback(new TimingImageCallback(adData)).build());
                    break;
                case MSG_SHOW_PAUSE_ADVERTISE:
                    if (msg.obj == null || !(msg.obj instanceof AdvertiseEntity)) {
                        return;
                    }
                    AdvertiseEntity adData1 = (AdvertiseEntity) msg.obj;
                    // The listener may have been cleared by release after this message was queued.
                    if (listener == null) {
                        return;
                    }
                    // Ads with any action get the three-argument overload, so the listener
                    // receives the entity. Otherwise it gets only the id and URL.
                    if (adData1.hasAnyAction()) {
                        listener.onPauseAdvertiseReady(adData1.getAdId(), adData1.getContent()
                                .getUrl(), adData1);
                    } else {
                        listener.onPauseAdvertiseReady(adData1.getAdId(), adData1.getContent()
                                .getUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the ad that the image was requested for, so the result can be matched to its id,
     * duration and position.
     */
    private final class TimingImageCallback implements ImageLoadCallback {
        private AdvertiseEntity adItem;

        public TimingImageCallback(AdvertiseEntity data) {
            adItem = data;
        }

        @Override
        public final void onSuccess(Drawable drawable) {
            try {
                LogUtil.t("VideoPlayingAdvertiseController",
                        "load image success for id:" + adItem.getAdId());
                // Only a non-recycled BitmapDrawable is passed on. Other drawables are ignored
                // without a log.
                if (listener != null && drawable instanceof BitmapDrawable && !((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                    // The show value is multiplied by 1000, so 5 gives 5000 ms. Zero or a negative
                    // value falls back to 10000 ms.
                    long adContentMillis = (adItem != null ? adItem.getShowMillis() * 1000L : 10000L);
                    if (adContentMillis <= 0) {
                        adContentMillis = 10000L;
                    }
                    // A play is reported only when the listener returns true for this image.
                    if (listener.onShowTimerAdvertiseImage(adItem.getAdId(),
                            ((BitmapDrawable) drawable).getBitmap(), adContentMillis,
                            adItem.getPosition())) {
                        AdvertiseController.reportAdPlay(adItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onFailure() {}
    }

    /**
     * Runs on the worker thread, which makes it the only writer of adsByType.
     */
    private final class AdDataHandler extends Handler {
        public AdDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ON_GET_ADVERTISE_DATA:
                    // The new result replaces all earlier ads, so types absent from it are dropped.
                    if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
                        adsByType.clear();
                        // onResponse is the only sender of this message, and it always posts this
                        // map type.
                        adsByType.putAll((HashMap<String, ArrayList<AdvertiseEntity>>) msg.obj);
                        try {
                            // Without a listener the ads are stored but nothing is scheduled.
                            // reportAdContentShown can still find them.
                            if (listener != null) {
                                ArrayList<AdvertiseEntity> pauseAds = getAdsByType("pause");
                                LogUtil.t("VideoPlayingAdvertiseController",
                                        "MSG_ON_GET_ADVERTISE_DATA pause:" + pauseAds);
                                // Pause ads are posted before timed ads. The two sets use separate
                                // message codes and their own delays.
                                schedulePauseAds(pauseAds);
                                ArrayList<AdvertiseEntity> timerAds = getAdsByType("bay_window");
                                LogUtil.t("VideoPlayingAdvertiseController",
                                        "MSG_ON_GET_ADVERTISE_DATA timer:" + timerAds);
                                scheduleTimingAds(timerAds);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The controller calls these on the main thread. The return value of onShowTimerAdvertiseImage
     * decides whether a play statistic is sent.
     */
    public interface AdvertiseListener {
        boolean onShowTimerAdvertiseImage(String id, Bitmap image, long durationMillis,
                                          AdvertiseEntity.Position position);

        /**
         * Called for pause ads without any action. The overload below also receives the entity.
         */
        void onPauseAdvertiseReady(String id, String url);

        void onPauseAdvertiseReady(String id, String url, AdvertiseEntity adData);
    }
}
