/*
 * Runs the launch splash screen. onCreate reads first-launch, version and privacy preferences,
 * starts start-up services and binds the backend. A SplashWorker, built with this activity as its
 * SplashView, drives the splash image through the view callbacks implemented here and is forwarded
 * the resume, stop and destroy lifecycle events. The main screen is started at most once per
 * visible period: the jump guard is re-armed on resume and set on stop. The guard ensures that a
 * late jump request after the screen stops is ignored.
 */
package com.alvilin.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.critical.params.OnlineParamsManager;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.launcher.newui.NewUiMainActivity;

import com.alvilin.launcher.appdownload.SplashImageHelper;
import com.alvilin.launcher.splashscreen.SplashLifecycle;
import com.alvilin.launcher.splashscreen.SplashView;
import com.alvilin.launcher.splashscreen.SplashWorker;
import com.alvilin.critical.urlparams.UrlParamsManager;
import com.alvilin.account.AccountUtil;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.backend.channeldb.TvChannelUpdater;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.tog.utils.TogHttpUtil;
import app.tordevel.TordeVelReporter;
import app.parameter.ParameterAgent;
import app.report.ReportManager;
import app.time.TimeService;
import app.upgrade.UpgradeManager;
import app.uuid.UuidRequester;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AlvilinActivity implements SplashView {
    private static final String TAG = "SplashActivity";

    private static final int MESSAGE_FINISH_SPLASH = 1;
    private static final int MESSAGE_FINISH_ACTIVITY = 2;
    private static final int DURATION_FINISH_DELAY = 5000;
    public static final String KEY_DANGBEI_SPLASH_ERROR = "dangbei_splash_error";

    /**
     * Built with this activity as both context and view; onError replaces it, and the lifecycle
     * calls cast it to SplashWorker.
     */
    private SplashLifecycle mWorker = new SplashWorker(this, this);
    private ImageView mImageView;
    private boolean mFirstTimeInApp;
    private boolean isVersionUpdated;
    private boolean isAcceptPrivacy;
    private boolean mNotifiedAppStart = false;
    private boolean mHasJumpToMain = false;

    @SuppressLint("HandlerLeak")
    final Handler mHandler = new SplashHandler(this);

    /**
     * 判读版本是否升级
     *
     * @return true 版本有升级 false 版本没有升级
     */
    private boolean isVersionUpdated() {
        String lastVerison = getSharedPreferences("tog_pref", Context.MODE_PRIVATE).getString("last_version_code", "");
        String currentVersion = ApplicationInfo.getVersionCode();
        // 版本有升级
        if (!lastVerison.equals(currentVersion)) {
            // Stores the current code as soon as a difference is found, so a second call in a row
            // returns false; onCreate calls it once and keeps the answer in the isVersionUpdated
            // field.
            getSharedPreferences("tog_pref", Context.MODE_PRIVATE).edit().putString("last_version_code", currentVersion).apply();
            return true;
        }
        return false;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public ImageView getImageView() {
        if (mImageView == null) {
            // Looked up once and cached; the cast requires that the layout's view is a
            // RecycleSafeImageView.
            mImageView = (RecycleSafeImageView) findViewById(R.id.imageview_splash);
        }
        return mImageView;
    }

    @Override
    public void jumpToMain() {
        // 防止重复跳转
        if (mHasJumpToMain) {
            return;
        }
        LogUtil.v(TAG, "jump to main activity");
        Intent intent = new Intent(SplashActivity.this, NewUiMainActivity.class);
        // Tells the main screen whether onBindBackendService had already notified app start at the
        // moment of the jump.
        intent.putExtra("intent.extra.APP_START", mNotifiedAppStart);
        intent.putExtra("intent.extra.version_updated", isVersionUpdated);
        intent.putExtra("intent.extra.accept_privacy", isAcceptPrivacy);
        overridePendingTransition(R.anim.next_enter, R.anim.next_exit);
        startActivity(intent);
        mHasJumpToMain = true;
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        try {
            // Back on the splash screen ends the whole process instead of only finishing this
            // activity.
            System.exit(0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    protected void onBindBackendService() {
        try {
            // Skips the notification while the activity is finishing or no backend service exists;
            // mNotifiedAppStart becomes true only if notifyAppStart returns without throwing.
            if (mBackendService == null || isFinishing()) {
                return;
            }
            TvChannelUpdater.startUpdate(SplashActivity.this);
            mBackendService.notifyAppStart();
            mNotifiedAppStart = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        SharedPreferences firstSignPref = getSharedPreferences("first_sign_app_pref", MODE_PRIVATE);
        // A missing key counts as a first sign-in.
        mFirstTimeInApp = firstSignPref != null && firstSignPref.getBoolean("key_first_sign_in", true);
        ((SplashWorker) mWorker).saveFirstSignIn(mFirstTimeInApp);
        ((SplashWorker) mWorker).loadConfig();
        // onDestroy sets needReload again, so each later splash creation fetches the URL and
        // online parameters again.
        if (UrlParamsManager.needReload) {
            UrlParamsManager.getInstance().start2();
            OnlineParamsManager.getOnlineParamsFromServer();
        }
        UpgradeManager upgradeManager = UpgradeManager.getInstance(ApplicationInfo.getContext());
        if (upgradeManager != null) {
            upgradeManager.checkUpdateIfIdle();
        }
        ParameterAgent.initialize(getApplicationContext());
        UuidRequester.getInstance().requestUuid();
        // The splash image update is started only on a first launch.
        if (mFirstTimeInApp) {
            SplashImageHelper.startSplashUpdate(this, false);
        }
        // The version and privacy results are stored in fields and read only later, in jumpToMain.
        isVersionUpdated = isVersionUpdated();
        SharedPreferences pref = getSharedPreferences("tog_pref", Context.MODE_PRIVATE);
        isAcceptPrivacy = pref != null && pref.getBoolean("key_is_accept_privacy", false);
        // 上报deviceID-umeng
        UmengUtil.report("ev_device_id", UmengUtil.getCommonParams());
        bindBackendService();

        LogUtil.d(TAG, "channel = " + SystemUtil.getInstallChannel());

        TogHttpUtil.getInstance().init(getApplicationContext());
        // Tencent MTA上报
        try {
            if (ReportManager.isMainProcess()) {
                ReportManager.getInstance().initMedia();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Tencent mta report init failed.");
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.v(TAG, "onDestroy ");
        super.onDestroy();
        ImageLoaderManager.getInstance().release(this);
        ((SplashWorker) mWorker).release();
        UrlParamsManager.needReload = true;
    }

    public void onError() {
        try {
            // The retry builds a fresh worker with the same first-sign-in flag and loads its
            // config again; any throwable from this is swallowed.
            mWorker = new SplashWorker(this, this);
            ((SplashWorker) mWorker).saveFirstSignIn(mFirstTimeInApp);
            ((SplashWorker) mWorker).loadConfig();
        } catch (Throwable th) {
        }
        // 无论重试是否成功都记录错误标记
        SerializeUtils.getDefaultInstance().writeBoolean(KEY_DANGBEI_SPLASH_ERROR, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SplashWorker) mWorker).onResume();
        // Re-arms the jump each time the screen comes back to the foreground.
        mHasJumpToMain = false;
        boolean tmp1 = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        boolean tmp2 = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        // Either touchscreen feature is enough; mobile touch mode is set only when the device is
        // also a phone.
        boolean isTouchMode = (tmp1 || tmp2);
        boolean isMobile = SystemUtil.isMobilePhone(this);
        LogUtil.d(TAG, "isMobile: " + isMobile + " ,touchMode: " + isTouchMode);
        AccountUtil.setMobileTouchMode(isMobile && isTouchMode);
        VideoAccountCenter.requestVipInfo("check_login_status");
    }

    @Override
    protected void onStop() {
        LogUtil.v(TAG, "onStop ");

        super.onStop();
        ((SplashWorker) mWorker).onStop();
        // After the screen stops, any further jumpToMain call is ignored until the next onResume.
        mHasJumpToMain = true;
    }

    /**
     * 上报统计数据
     *
     * @param statId 统计项
     * @param picUrl 图片地址
     */
    @Override
    public void statistic(String statId, String picUrl) {
        Map<String, String> stats = new HashMap<String, String>();
        stats.put("stat_id", statId);
        // The session id is the tag followed by the current time, for example "SplashActivity"
        // plus the time value.
        stats.put("session_id", new StringBuilder(TAG).append(TimeService.getTime()).toString());
        stats.put("pic_url", picUrl);
        StatisticUtils.appendBasicInfo(stats);
        try {
            LogUtil.d(TAG, "record=" + stats);
            if (AlvilinApplication.getBackend() != null) {
                // Sending is skipped when there is no backend, and any exception it throws is only
                // printed.
                AlvilinApplication.getBackend().onSessionEvent(stats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The comparison is exact, so a null picUrl is not "error" and still reports a login.
        if (!"error".equals(picUrl)) {
            TordeVelReporter.reportAppLogin();
        }
    }
}
