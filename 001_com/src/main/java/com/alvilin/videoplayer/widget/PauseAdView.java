/*
 * Shows an advertisement image over a paused video and, for ads that promote an app, runs the
 * download and install flow for that app. Callers register ads with setAdIdAndUrl or setAdBitmap
 * and with setAppData. These fill two parallel id/URL lists plus per-id bitmap and ad-data maps.
 * show() then picks one entry, draws its image and calls showView to set up the tips, tag and
 * download widgets. A click or the download key calls startDownloadApp, which asks the backend to
 * download the app and records the ad in mDownloadingApps. Backend events reach the static
 * AppDownloadCallback, which updates the shared maps and forwards them to this view as its
 * AppDownloadListener; the view then posts them to PauseAdHandler, so widget changes run on the
 * looper the view was built on.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.R;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.CircleProgressBar;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livevideo.controller.PlayingAdvertiseController;
import com.alvilin.livevideo.util.VideoPlayAdvertise;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import app.tordevel.TordeVelReporter;
import app.time.TimeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PauseAdView extends ScaleLayoutParamsRelativeLayout implements
        android.view.View.OnClickListener, AppDownloadListener {
    private static final String TAG = "PauseAdView";
    
    /**
     * Message codes (msg.what) handled by PauseAdHandler: a progress tick carries the percentage
     * in arg1 and the ad id in obj, while a finished download carries the ad in obj.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_SUCCESS = 2;
    
    /**
     * Values for arg1 of MSG_DOWNLOAD_SUCCESS: with ARG_AUTO_INSTALL the handler only marks the ad
     * as downloaded, while with ARG_NOT_INSTALL it goes on to the install tips or starts the
     * install itself.
     */
    private static final int ARG_AUTO_INSTALL = 0;
    private static final int ARG_NOT_INSTALL = 1;
    
    /**
     * Event name sent through reportAdValue with value 1 each time an install is triggered without
     * waiting for the user.
     */
    private static final String STATISTIC_EVENT_INSTALL_TRIGGER = "install_trigger";
    
    /**
     * Called at the end of every showView run that gets past the installed-app check, with the id
     * of the ad just shown.
     */
    public interface PauseAdShowListener {
        void onVideoPauseAdShow(String adName);
    }
    
    /**
     * Asked by the handler after a download finishes while the view is hidden: returning true
     * means the listener shows its own tips and waits for the user, and false makes the view start
     * the install itself.
     */
    public interface InstallTipsListener {
        boolean showInstallTipsView(String adName, VideoPlayAdvertise ad);
    }
    
    private Context mContext;

    private ImageView mAdView;
    private TextView mAdTagTextView;
    
    private ImageView mCloseTipIconView;
    private TextView mCloseTipView;
    
    private ImageView mTouchCloseView;
    
    private TextView mDownloadTipView;
    private RelativeLayout mDownloadTipIconLayout;
    private ImageView mDownloadTipIcon;
    
    private CircleProgressBar mProgressCircle;
    private TextView mProgressText;
    private ImageView mDownloadingShadowMaskView;
    
    /**
     * Parallel with mAdUrlList: the same index in both lists describes one ad, so every add and
     * remove must touch both, because show() and showView read them by a single index.
     */
    private ArrayList<String> mAdIdList = new ArrayList<String>();
    /**
     * Holds null for ads added through setAdBitmap, whose image comes from mAdBitmapMap instead.
     */
    private ArrayList<String> mAdUrlList = new ArrayList<String>();

    /** Images already loaded by the caller (setAdBitmap), by ad id; show() draws these without a request. */
    private HashMap<String, Bitmap> mAdBitmapMap = new HashMap<String, Bitmap>();

    /**
     * Ad data by id, holding only non-null ads that pass isValid; showView removes the entry once
     * it finds that ad's app installed.
     */
    private HashMap<String, VideoPlayAdvertise> mAdDataMap = new HashMap<String, VideoPlayAdvertise>();
    /**
     * Created in the constructor and registered with the backend from onFinishInflate through
     * setListener; it reaches this view only through a weak reference.
     */
    private final AppDownloadCallback mAdAppFileDownloadCallback;
    /**
     * Id last passed to showView; onClick, the download key and progress messages compare against
     * it to tell whether an event concerns the ad on screen.
     */
    private String mCurrentId;
    
    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so
     * messages posted from download callbacks are handled there.
     */
    private final PauseAdHandler mHandler;
    /**
     * Latest progress per ad id as reported by the backend; showView and startDownloadApp read it
     * when they first show the progress ring, and a finished download removes its entry.
     */
    private HashMap<String, Integer> mDownloadProgressMap = new HashMap<String, Integer>();
    /**
     * Ads whose download was accepted and has not yet succeeded or failed; detach and the
     * callbacks unregister from the backend only when this is empty.
     */
    private final ConcurrentHashMap<String, VideoPlayAdvertise> mDownloadingApps = new ConcurrentHashMap<String, VideoPlayAdvertise>();
    
    private InstallTipsListener mOnShowInstallCallback;
    private PauseAdShowListener mOnPauseListener;
    
    /**
     * Set once by startDownloadIconAnimate; while it is non-null, showView does not start a second
     * bounce animation.
     */
    private ObjectAnimator mDownIconAnimator;

    public PauseAdView(Context context) {
        this(context, null);
    }
    
    public PauseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The handler and callback are built before inflation finishes, because onFinishInflate hands
     * the callback to the backend.
     */
    public PauseAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mHandler = new PauseAdHandler(this);
        mAdAppFileDownloadCallback = new AppDownloadCallback(this);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAdView = (ImageView) findViewById(R.id.com_efix_react_pause_app_view);
        mAdView.setOnClickListener(this);
        mAdTagTextView = (TextView) findViewById(R.id.ad_mark);
        mCloseTipIconView = (ImageView) findViewById(R.id.pause_close_tip_icon);
        mCloseTipView = (TextView) findViewById(R.id.pause_close_tips);
        
        mTouchCloseView = (ImageView) findViewById(R.id.com_efix_react_pause_close);
        mTouchCloseView.setOnClickListener(this);
        
        mDownloadTipView = (TextView) findViewById(R.id.download_tip_view);
        mDownloadTipView.getPaint().setFakeBoldText(true);
        mDownloadTipIconLayout = (RelativeLayout) findViewById(R.id.download_icon_layout);
        mDownloadTipIcon = (ImageView) findViewById(R.id.download_icon);
        mDownloadingShadowMaskView = (ImageView) findViewById(R.id.download_mask_view);
        mProgressCircle = (CircleProgressBar) findViewById(R.id.progress_circle);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        
        // Kept last so the view is fully bound before it becomes the download listener; the
        // backend registration happens only on the first call.
        mAdAppFileDownloadCallback.setListener(this);
    }
    
    /**
     * Resets every overlay widget to hidden, picks the close hint for the input mode, then
     * configures tips, progress and tag from the ad data. An ad with no data entry (image only)
     * skips straight to becoming visible. For an app ad whose package is already installed, the ad
     * is dropped from the map and both lists and the method returns early. In that case visibility
     * is left unchanged and no listener is called: if ad "a" sits at index 1, index 1 leaves both
     * lists and the next show() picks among the rest.
     */
    private void showView(String currentName) {
        mCurrentId = currentName;
  
        mDownloadTipView.setVisibility(View.INVISIBLE);
        mDownloadTipIconLayout.setVisibility(View.INVISIBLE);
        mAdTagTextView.setVisibility(View.INVISIBLE);
        
        mDownloadingShadowMaskView.setVisibility(View.INVISIBLE);
        mProgressCircle.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        
        // In touch mode a tappable close button is shown; otherwise a key hint icon and text stand
        // in for it.
        if (isInTouchMode()) {
            mTouchCloseView.setVisibility(View.VISIBLE);
            mCloseTipIconView.setVisibility(View.GONE);
            mCloseTipView.setVisibility(View.GONE);
        } else {
            mTouchCloseView.setVisibility(View.GONE);
            mCloseTipIconView.setVisibility(View.VISIBLE);
            mCloseTipView.setVisibility(View.VISIBLE);
        }
        
        if (currentName != null && mAdDataMap.containsKey(currentName)) {
            // Holds the visibility for the download tip and icon: it stays INVISIBLE for non-app
            // ads and becomes VISIBLE only for app ads not yet installed.
            int isDownloadFinish = View.INVISIBLE;
            VideoPlayAdvertise ad = mAdDataMap.get(currentName);
            if (ad.isAppAd()) {
                LogUtil.d(TAG, "show app view:" + currentName);
                boolean isInstalled = false;
                try {
                    // getPackageInfo throws when the package is absent; the empty catch leaves
                    // isInstalled false, so any failure here counts as not installed.
                    PackageInfo packageInfo = ApplicationInfo.getContext().getPackageManager()
                    .getPackageInfo(ad.getDownloadApp().getPackageName(), 0);
                    isInstalled = (packageInfo != null);
                } catch (Exception e) {
                }
                isDownloadFinish = !isInstalled ? View.VISIBLE : View.INVISIBLE;
                ad.setInstalled(isInstalled);
                if (isInstalled) {
                    // 检测到app已经安装，那么不显示下载提示
                    LogUtil.d(TAG, "app is installed:" + currentName);
                    // The same index is removed from both lists to keep them aligned; the bitmap
                    // entry for this id, if any, stays in mAdBitmapMap.
                    mAdDataMap.remove(currentName);
                    int index = mAdIdList.indexOf(currentName);
                    if (index >= 0) {
                        mAdIdList.remove(index);
                        mAdUrlList.remove(index);
                    }
                    return;
                } else if (ad.isDownloaded()) {
                    mDownloadTipView.setText(isInTouchMode() ? R.string.app_remote_tip
                            : R.string.app_downloaded_tip);
                    LogUtil.d(TAG, "app is downloaded:" + currentName);
                } else {
                    // For an app not yet downloaded, the same tip text appears whether or not a
                    // download is running; the progress ring is added only while downloading.
                    mDownloadTipView.setText(isInTouchMode() ? R.string.app_download_remote_tip
                            : R.string.app_download_tip);
                    if (ad.isDownloading()) {
                        Integer progressInteger = mDownloadProgressMap.get(currentName);
                        LogUtil.d(TAG, "app is downloading:" + progressInteger);
                        // With no progress reported yet, the ring starts at 0%.
                        int progress = 0;
                        if (progressInteger != null)
                            progress = progressInteger.intValue();
                        setDownloadView(progress);
                    }
                }
            }
            mDownloadTipView.setVisibility(isDownloadFinish);
            mDownloadTipIconLayout.setVisibility(isDownloadFinish);
            // Touch mode gets a static icon; otherwise the bounce animation starts once, and later
            // calls leave the running animator alone.
            if (View.VISIBLE == isDownloadFinish) {
                if (isInTouchMode()) {
                    mDownloadTipIcon.setImageResource(R.drawable.com_efix_pause_app_download_touch_icon);
                } else {
                    if (mDownIconAnimator == null) {
                        startDownloadIconAnimate();
                    }
                }
            }
            
            String tag = ad.getTag();
            if (StringUtil.isNotEmpty(tag)) {
                mAdTagTextView.setVisibility(View.VISIBLE);
                mAdTagTextView.setText(tag);
                String tagColor = ad.getTagColor();
                // equalsIgnoreCase on the literal returns false for a null colour, so a missing or
                // unknown colour falls through to the red background.
                if ("green".equalsIgnoreCase(tagColor)) {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_green);
                } else if ("red".equalsIgnoreCase(tagColor)) {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_red);
                } else if ("blue".equalsIgnoreCase(tagColor)) {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_blue);
                } else if ("orange".equalsIgnoreCase(tagColor)) {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_orange);
                } else if ("purple".equalsIgnoreCase(tagColor)) {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_purple);
                } else {
                    mAdTagTextView.setBackgroundResource(R.drawable.ad_tag_bg_red);
                }
            } else {
                mAdTagTextView.setVisibility(View.INVISIBLE);
            }
            
            ad.updateState();
        }
        setVisibility(View.VISIBLE);
        // A listener exception is caught and printed so it cannot undo the visibility change
        // already made.
        if(mOnPauseListener != null) {
            try {
                mOnPauseListener.onVideoPauseAdShow(currentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the icon's laid-out height; it is 0 before layout, so the method reposts itself until
     * a height exists. For a 40 px icon, translationY runs from -4 to 20 px in 500 ms, then
     * reverses, forever. In the retry branch mDownIconAnimator stays null, so showView may also
     * call this again.
     */
    final void startDownloadIconAnimate() {
        int downloadIconHeight = mDownloadTipIcon.getHeight();
        mDownloadTipIcon.setImageResource(R.drawable.com_efix_pause_app_download_icon);
        LogUtil.d(TAG, "download icon animate height:" + downloadIconHeight);
        if (downloadIconHeight > 0) {
            mDownIconAnimator = ObjectAnimator.ofFloat(mDownloadTipIcon, "translationY", -0.1f*downloadIconHeight, 0.5f*downloadIconHeight);
            mDownIconAnimator.setDuration(500).setRepeatCount(ValueAnimator.INFINITE);
            mDownIconAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mDownIconAnimator.start();
        } else {
            // icon not laid out yet, retry later
            postDelayed(new PauseAdIconTask(this), 200);
        }
    }
    
    /**
     * Picks one registered ad, draws it and configures the overlay; with no ads registered the
     * view is hidden instead. With three ads, a time value that casts to 1234567 gives 1234567 % 3
     * = 1, so the second ad is chosen. A single ad always uses index 0.
     */
    public void show() {
        try {
            int max = mAdIdList.size();
            if (!mAdIdList.isEmpty()) {
                int index = 0;
                if (max > 1) {
                    index = Math.abs((int)TimeService.getTime()) % max;
                }
                String adId = mAdIdList.get(index);
                String adUrl = mAdUrlList.get(index);
                Bitmap adBitmap = mAdBitmapMap.get(adId);
                // A bitmap supplied through setAdBitmap is drawn directly; otherwise the URL is
                // loaded asynchronously with the memory cache skipped, and showView runs without
                // waiting for the image.
                if (adBitmap != null) {
                    mAdView.setImageBitmap(adBitmap);
                } else {
                    ImageLoaderManager.getInstance().displayImage(mContext, mAdView, 
                            new ImageRequest.Builder().setImageUrl(adUrl).setSkipMemoryCache(true).setScaleMode(1)
                            .setCallback(new PauseAdLoadCallback(PauseAdView.this)).build());
                }
                showView(adId);
        
                // Reported once per show() that reaches an ad, including one that showView then
                // drops as already installed.
                TordeVelReporter.reportPauseAd();
            } else {
                setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * A click on the image of an app ad starts its download and keeps the view up; any other
     * click, including the close button or the image of a non-app ad, hides the view.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mAdView) && mAdDataMap.containsKey(mCurrentId)) {
            VideoPlayAdvertise ad = mAdDataMap.get(mCurrentId);
            if (ad.isAppAd()) {
                startDownloadApp(mCurrentId, ad);
                return;
            }
        }
        hide();
    }
    
    /**
     * Only when the id is non-empty and the ad has download-app data is the backend asked to
     * download. A result of 0 marks the ad as downloading, tracks it in mDownloadingApps, shows
     * the progress ring and sends a session event with start_download=1. Any other result leaves
     * all state untouched. The statistics step has its own catch, so a failure there does not skip
     * the bookkeeping already done.
     */
    private void startDownloadApp(String currentName, VideoPlayAdvertise ad) {
        if (!StringUtil.isEmpty(currentName) && (ad != null && ad.hasDownloadApp())) {
            try {
                final AppItemInfo appItemInfo = prepareAppForDownload(currentName, ad);
                int result = AlvilinApplication.getBackend().startDownloadApp(appItemInfo);
                LogUtil.d(TAG, "startDownloadApp result:" + result);
                if (result == 0) {
                    ad.markDownloading();
                    mDownloadingApps.put(currentName, ad);
                    Integer progressInteger = mDownloadProgressMap.get(currentName);
                    LogUtil.d(TAG, "startDownloadApp progress:" + mDownloadProgressMap);
                    int progress = 0;
                    if (progressInteger != null)
                        progress = progressInteger.intValue();
                    setDownloadView(progress);
                    try {
                        HashMap<String, Object> params = PlayingAdvertiseController
                                .buildStatParams(ad);
                        if (params != null) {
                            StatisticUtils.appendBasicInfo(params);
                            params.put("start_download", 1);
                            AlvilinApplication.getBackend().onSessionEvent(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The ad id becomes the item id, so backend callbacks come back keyed by the same name the
     * lists and maps use; an empty title falls back to the package name.
     */
    private static AppItemInfo prepareAppForDownload(String currentName, VideoPlayAdvertise ad) {
        final VideoPlayAdvertise.DownloadAppInfo app = ad.getDownloadApp();
        AppItemInfo appItemInfo = new AppItemInfo();
        appItemInfo.id = currentName;
        appItemInfo.icon = app.getIcon();
        appItemInfo.title = app.getTitle();
        appItemInfo.packageName = app.getPackageName();
        if (StringUtil.isEmpty(appItemInfo.title)) {
            appItemInfo.title = appItemInfo.packageName;
        }
        appItemInfo.downloadUrl = app.getDownloadUrl();
        appItemInfo.versionCode = app.getVersionCode();
        return appItemInfo;
    }
    
    /**
     * Makes the mask, ring and text visible and sets them; for progress 37 the text reads "37%".
     */
    private void setDownloadView(int progress) {
        mDownloadingShadowMaskView.setVisibility(View.VISIBLE);
        mProgressCircle.setVisibility(View.VISIBLE);
        mProgressCircle.setProgress(progress);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(progress + "%");
    }
    
    /**
     * Changes only the values, so it relies on setDownloadView having made the progress widgets
     * visible already.
     */
    private void updateDownloadView(int downloaded) {
        mProgressCircle.setProgress(downloaded);
        mProgressText.setText(downloaded + "%");
    }
    
    /**
     * Registers the image URL and the ad data under one id, the key shared by the lists and the
     * maps.
     */
    public void setAppData(String currentName, String url, VideoPlayAdvertise ad) {
        setAdIdAndUrl(currentName, url);
        setAppData(currentName, ad);
    }
    
    /**
     * Both values must be non-empty or nothing is added; a repeated id is appended again and takes
     * a second slot in both lists.
     */
    public void setAdIdAndUrl(String currentName, String url) {
        if (!StringUtil.isEmpty(currentName) && !StringUtil.isEmpty(url)) {
            mAdIdList.add(currentName);
            mAdUrlList.add(url);
        }
    }
    
    /** A pause ad whose image is already loaded: added like setAdIdAndUrl, drawn from the bitmap. */
    public void setAdBitmap(String currentName, Bitmap bitmap) {
        if (!StringUtil.isEmpty(currentName) && bitmap != null) {
            mAdIdList.add(currentName);
            // The null URL only keeps the lists aligned; show() does not read it because the
            // bitmap is found first.
            mAdUrlList.add(null);
            mAdBitmapMap.put(currentName, bitmap);
        }
    }

    /**
     * A null or invalid ad is ignored, and a valid one replaces earlier data for the same id. If a
     * download for this id is still tracked, the new object is marked as downloading so showView
     * brings back the progress ring.
     */
    public void setAppData(String currentName, VideoPlayAdvertise ad) {
        if (StringUtil.isEmpty(currentName)) {
            return;
        }
        if (ad != null && ad.isValid()) {
            mAdDataMap.put(currentName, ad);
            try {
                if (ad.isAppAd()) {
                    if (mDownloadingApps.containsKey(currentName)) {
                        LogUtil.d(TAG, "set app data. get one already in download:" + currentName);
                        ad.markDownloading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setOnShowInstallCallback(InstallTipsListener listener){
        mOnShowInstallCallback = listener;
    }
    
    public void setOnPauseAdShowListener(PauseAdShowListener l) {
        mOnPauseListener = l;
    }
    
    /**
     * Clears the image and the id, URL and bitmap collections, but keeps mAdDataMap and the
     * download tracking, so downloads in progress are still reported.
     */
    public void recycleAdBitmap() {
        try {
            mAdView.setImageDrawable(null);
            mAdIdList.clear();
            mAdUrlList.clear();
            mAdBitmapMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * detach drops the listener but unregisters from the backend only when no download is pending;
     * otherwise the callback stays registered to finish its reports.
     */
    public void onDestroy() {
        mAdAppFileDownloadCallback.detach();
        recycleAdBitmap();
        if (mDownIconAnimator != null && mDownIconAnimator.isRunning()) {
            mDownIconAnimator.end();
        }
    }
    
    /**
     * For a shown app ad, both the key-down and key-up events are consumed, but only key-up starts
     * the download, so one press starts one request. For other ads, and whenever the view is
     * hidden, it returns false and the caller handles the key.
     */
    public boolean onDownloadKeyEvent(KeyEvent event) {
        if (StringUtil.isNotEmpty(mCurrentId) && mAdDataMap.containsKey(mCurrentId) && isShown()) {
            VideoPlayAdvertise ad = mAdDataMap.get(mCurrentId);
            if (ad.isAppAd()) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    startDownloadApp(mCurrentId, ad);
                }
                return true;
            } else {
                ad.updateState();
            }
        }
        return false;
    }

    public String getCurrentAdId() {
        return mCurrentId;
    }
    
    /**
     * Routes to startDownloadApp, the same backend request a click makes; the handler uses it
     * after a finished download when no user confirmation is awaited.
     */
    public void onStartInstallApp(String currentName, VideoPlayAdvertise ad) {
        startDownloadApp(currentName, ad);
    }
    
    /**
     * 应用下载回调
     */
    public static class AppDownloadCallback extends com.alvilin.backend.FileDownloadCallback.FileDownloadCallbackStub {
        /**
         * The backend holds this callback, so the view is reached weakly; every method returns
         * early once the view has been collected.
         */
        private final WeakReference<PauseAdView> viewRef;
        public AppDownloadListener listener;
        /**
         * Set after a successful registerAppDownloadCallback and cleared on each unregister, so
         * setListener registers at most once.
         */
        boolean registered = false;
        
        public AppDownloadCallback(PauseAdView adView) {
            viewRef = new WeakReference<PauseAdView>(adView);
        }
        
        private PauseAdView getView() {
            return viewRef.get();
        }
        
        /**
         * Registration is skipped silently when the view is gone or the backend is null;
         * registered then stays false, so a later call tries again.
         */
        public void setListener(AppDownloadListener listener) {
            this.listener = listener;
            try {
                if (!registered) {
                    PauseAdView adView = getView();
                    if (adView == null)
                        return;
                    if (AlvilinApplication.getBackend() == null)
                        return;
                    AlvilinApplication.getBackend().registerAppDownloadCallback(adView.mAdAppFileDownloadCallback);
                    registered = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * The listener is cleared first, so after this the error and success callbacks unregister
         * on their own once the last pending download ends.
         */
        public void detach() {
            listener = null;
            PauseAdView adView = getView();
            if (adView == null)
                return;
            int size = adView.mDownloadingApps.size();
            if (size == 0) {
                try {
                    AlvilinApplication.getBackend().unregisterAppDownloadCallback(this);
                    registered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDownloadProgress(String name, int progress) throws RemoteException {
            LogUtil.d(TAG, "onDownloadProgress id: " + name + "  progress:  " + progress);
            if (StringUtil.isEmpty(name)) {
                return;
            }
            PauseAdView adView = getView();
            if (adView == null)
                return;
            try {
                adView.mDownloadProgressMap.put(name, progress);
            
                if(listener != null) {
                    listener.onDownloadProgress(name, progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadError(String name, int errorCode)
                throws RemoteException {
            LogUtil.d(TAG, "onDownloadFailed id:" + name + "  errorCode:  " + errorCode);
            if (StringUtil.isEmpty(name)) {
                return;
            }
            PauseAdView adView = getView();
            if (adView == null)
                return;
            try {
                VideoPlayAdvertise ad = adView.mDownloadingApps.remove(name);
                if (ad != null && ad.hasDownloadApp()) {
                    ad.markDownloadFailed();
                }
                if(listener != null) {
                    listener.onDownloadFailed(name, errorCode);
                }
                int size = adView.mDownloadingApps.size();
                if (size == 0 && listener == null) {
                    AlvilinApplication.getBackend().unregisterAppDownloadCallback(this);
                    registered = false;
                }
                PlayingAdvertiseController.reportDownloadResult(false, errorCode, ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onDownloadRequest(String name, AppItemInfo appItemInfo)
                throws RemoteException {
            LogUtil.d(TAG, "onDownloadSuccess: " + name);
            if (StringUtil.isEmpty(name)) {
                return false;
            }
            PauseAdView adView = getView();
            if (adView == null)
                return false;
            try {
                VideoPlayAdvertise ad = adView.mDownloadingApps.remove(name);
                int size = adView.mDownloadingApps.size();
                if (size == 0 && listener == null) {
                    AlvilinApplication.getBackend().unregisterAppDownloadCallback(this);
                    registered = false;
                }
                adView.mDownloadProgressMap.remove(name);
                if (ad == null || !ad.hasDownloadApp()) {
                    if (appItemInfo != null) {
                        ad = new VideoPlayAdvertise();
                        ad.setAdId(name);
                        ad.setAppItemInfo(appItemInfo);
                    }
                }
                if (ad != null && ad.hasDownloadApp()) {
                    // Keeps the ad id equal to the callback name, so the handler can find the
                    // stored data by it.
                    ad.setAdId(name);
                    PlayingAdvertiseController.reportDownloadResult(true, 0, ad);
                    if (listener != null) {
                        return listener.onDownloadSuccess(ad);
                    } else {
                        onSessionInstallDirectly(ad);
                        LogUtil.d(TAG, "onDownloadSuccess no view listener: " + name);
                    }
                } else {
                    LogUtil.d(TAG, "onDownloadSuccess no data: " + name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        
    }
    
    /**
     * Shared by the view path and the no-listener path, so each direct install adds one
     * install_trigger event.
     */
    private static void onSessionInstallDirectly(VideoPlayAdvertise ad) {
        PlayingAdvertiseController.reportAdValue(STATISTIC_EVENT_INSTALL_TRIGGER, 1, ad);
    }
    
    @Override
    public void onDownloadFailed(String name, int errorCode) {
        
    }
    
    /**
     * Progress is only posted here; the handler clamps it and decides whether the ring on screen
     * should change.
     */
    @Override
    public void onDownloadProgress(String name, int progress) {
        LogUtil.d(TAG, "onDownloadProgress id:" + name + " vs " + mCurrentId + " progress:" + progress);
        mHandler.obtainMessage(MSG_UPDATE_PROGRESS, progress, 0, name).sendToTarget();
    }
    
    /**
     * While shown, the install trigger is recorded at once, the handler is told only to mark the
     * ad downloaded, and false is returned. While hidden, it returns true and the handler either
     * offers install tips or starts the install.
     */
    @Override
    public boolean onDownloadSuccess(VideoPlayAdvertise ad) {
        if (isShown()) {
            LogUtil.d(TAG, "view onDownloadSuccess is shown: " + ad.getAdId());
            onSessionInstallDirectly(ad);
            mHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS, ARG_AUTO_INSTALL, 0, ad).sendToTarget();
            return false;
        }
        mHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS, ARG_NOT_INSTALL, 0, ad).sendToTarget();
        return true;
    }
    
    /**
     * Holds the view weakly so queued messages do not keep it alive; messages arriving after it is
     * collected are dropped.
     */
    private static class PauseAdHandler extends Handler {
        private final WeakReference<PauseAdView> viewRef;
        
        public PauseAdHandler(PauseAdView adView) {
            viewRef = new WeakReference<PauseAdView>(adView);
        }
        @Override
        public void handleMessage(Message msg) {
            PauseAdView adView = viewRef.get();
            if (adView == null)
                return;
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                final String appIdentityName = (String) msg.obj;
                // Only the upper end is clamped: a reported 120 shows as 100.
                final int progress = msg.arg1 > 100 ? 100 : msg.arg1;
                // Progress for an ad not on screen changes no widget; its value already sits in
                // mDownloadProgressMap for the next showView.
                if (adView.isShown() && adView.mCurrentId.equals(appIdentityName)) {
                    adView.updateDownloadView(progress);
                }
                break;
            case MSG_DOWNLOAD_SUCCESS:
                try {
                    VideoPlayAdvertise ad = (VideoPlayAdvertise) msg.obj;
                    String currentName = ad.getAdId();
                    
                    // The stored data may be a different object from the one in the message;
                    // marking it makes the next showView show the downloaded tip.
                    VideoPlayAdvertise adData = adView.mAdDataMap.get(currentName);
                    if (adData != null) {
                        adData.markDownloaded();
                    }
                    if (msg.arg1 == ARG_AUTO_INSTALL) {
                        break;
                    }
                    // With a tips listener, true means waiting for the user, and false starts the
                    // install and records the trigger; with no listener, the install starts
                    // directly.
                    if (adView.mOnShowInstallCallback != null) {
                        if (ad.hasDownloadApp()) {
                            if (adView.mOnShowInstallCallback.showInstallTipsView(currentName, ad)) {
                                LogUtil.d(TAG, "onDownloadSuccess would wait user confirm: " + currentName);
                            } else {
                                adView.onStartInstallApp(currentName, ad);
                                onSessionInstallDirectly(ad);
                            }
                        } else {
                            LogUtil.d(TAG, "on get onDownloadSuccess event data is null: " + currentName);
                        }
                    } else {
                        LogUtil.d(TAG, "on get onDownloadSuccess event listener is null: " + currentName);

                        adView.onStartInstallApp(currentName, ad);
                        onSessionInstallDirectly(ad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
