/*
 * Base activity that keeps the app's ActivityStack current, warns once about mobile-data use and
 * exposes the backend service to subclasses. onCreate pushes the activity onto the stack and
 * registers a connectivity receiver, onResume moves it to the top, and onDestroy undoes both. The
 * static sHasNoticed flag is shared by every instance, so the mobile-data dialog shows once until
 * a later connectivity broadcast or checkNetworkTypeWhenPlay resets it. After bindBackendService,
 * a connection of service type 1 stores the backend, sends an active-user event and then runs the
 * subclass hook. A disconnect runs the unbind hook and then drops the reference.
 */
package com.alvilin.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alvilin.account.AccountStatistics;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.ActivityStack;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.SplashActivity;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.launcher.widget.MobileDialog;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livetv.prefs.LiveTvPrefs;
import com.alvilin.common.application.ServiceConnectionListener;
import com.alvilin.common.notification.popup.PopupNotifyManager;
import com.umeng.analytics.MobclickAgent;
import app.account.AccountApi;
import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AlvilinActivity extends com.alvilin.base.BaseActivity implements ServiceConnectionListener {

    private static final String TAG = "AlvilinActivity";

    /**
     * Fixed session id sent with the active-user event in statisticActiveUserCount.
     */
    private static final String SESSION_ID_ACTIVE_USER = "activeUser38520439";
    private BroadcastReceiver mMobileReceiver;
    /**
     * Shared by all instances and set when the dialog is shown. Once it is true, no other activity
     * shows the dialog until MobileNetworkReceiver or checkNetworkTypeWhenPlay clears it.
     */
    static boolean sHasNoticed = false;
    /**
     * Created lazily in checkNetworkType. It is package-private so MobileDialogCancelListener can
     * dismiss it.
     */
    MobileDialog mMobileDialog;
    /**
     * Read in onCreate from the "alvilin_create_flag" extra and passed to
     * checkCreateForMainActivity on back press.
     */
    private int mAlvilinCreateFlag;
    /** The application's push popup manager (hot TV and jump popups); null until the application made it. */
    protected PopupNotifyManager mPopupNotifyManager = AlvilinApplication.getNotificationHelper();

    /**
     * The receiver is kept in a field because onDestroy must unregister this same instance.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mMobileReceiver = new MobileNetworkReceiver(this);
        registerReceiver(mMobileReceiver, filter);
    }

    /**
     * The ids are passed to the dialog unchanged. Any exception from setup or show is printed and
     * not rethrown, so the caller still runs its hook and sets the flag.
     */
    private void showMobileDialog() {
        try {
            mMobileDialog.setDialogTitle(2131624532);
            mMobileDialog.setInfo(2131624530);
            mMobileDialog.setOkeyButtonTitle(2131624531);
            mMobileDialog.setOkeyListener(new MobileDialogCancelListener(this));
            mMobileDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook that runs right after the mobile-data dialog is shown. It is empty by default.
     */
    protected void onMobileNetworkNotice() { }

    /**
     * Subclass hook that runs when the dialog closes, either through its OK button or because the
     * network is no longer mobile.
     */
    protected void onMobileNetworkNoticeCancel() { }

    /**
     * The context argument is used only to skip SplashActivity. The network test and the dialog
     * both use this activity.
     */
    public void checkNetworkType(Context context) {
        // 手机网络提醒
        if (SystemUtil.isMobileNetwork(this)) {
            if (mMobileDialog == null) {
                mMobileDialog = new MobileDialog(this);
            }
            // All three conditions must hold. For example, if a second activity comes up on mobile
            // data after the first one showed the dialog, sHasNoticed is already true and nothing
            // appears.
            if (!mMobileDialog.isShowing() && !sHasNoticed && !(context instanceof SplashActivity)) {
                showMobileDialog();
                onMobileNetworkNotice();
                sHasNoticed = true;
            }
        } else {
            // Leaving mobile data closes a dialog that is still open. The flag is left as it is.
            if (mMobileDialog != null && mMobileDialog.isShowing()) {
                mMobileDialog.dismiss();
                onMobileNetworkNoticeCancel();
            }
        }
    }

    /**
     * Clears the shared flag first, so the dialog can appear again even if it was already shown.
     */
    public void checkNetworkTypeWhenPlay(Context context) {
        sHasNoticed = false;
        checkNetworkType(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with moveToTop in onResume, this lets MobileNetworkReceiver react only in the
        // top activity.
        ActivityStack.getInstance().pushActivity(this);
        initReceiver();
        // The screen is kept on only when the device is not a phone, is not on mobile data and
        // isWeboxDevice is false. onDestroy clears the flag.
        if (!SystemUtil.isMobilePhone(this) && !SystemUtil.isMobileNetwork(this)
                && !DeviceCompatibilitySetting.isWeboxDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mAlvilinCreateFlag = 
                SystemUtil.getIntExtra(getIntent(), "alvilin_create_flag");
        LogHelper.appendAndLog(LogHelper.start("onCreate -> CreateFlag: "),
                mAlvilinCreateFlag,
                TAG);
    }

    /**
     * Subclasses call this to receive the service callbacks below. onDestroy removes the listener
     * again.
     */
    public void bindBackendService() {
        AlvilinApplication.getServiceHelper().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlvilinApplication.getServiceHelper().removeListener(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This pairs with initReceiver in onCreate.
        unregisterReceiver(mMobileReceiver);
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        View content = findViewById(android.R.id.content);
        // Records the touch mode globally on each resume. It becomes false when the content view
        // is missing.
        AppSetting.sTouchMode = (content != null) && content.isInTouchMode();
        ActivityStack.getInstance().moveToTop(this);
    }

    /**
     * Defaults to false. onBackPressed asks this only when shouldExitForMainActivity is false.
     */
    protected boolean checkIntentForMainActivity() {
        return false;
    }

    /**
     * Defaults to false. When true, back opens the main screen before normal back handling.
     */
    protected boolean shouldExitForMainActivity() {
        return false;
    }

    /**
     * Only starts NewUiMainActivity. super.onBackPressed still runs afterwards in onBackPressed.
     */
    protected void exitForMainActivity() {
        Intent intent = new Intent(this, NewUiMainActivity.class);
        startActivity(intent);
    }

    /**
     * Null until a type 1 connection arrives, and null again after a disconnect.
     */
    public IBackendService mBackendService;

    @Override
    public void onServiceConnected(int serviceType, IInterface service) {
        // 1: backend service
        if (serviceType == 1) {
            // The field is set before statisticActiveUserCount, which sends its event only when
            // the field is not null, and before the subclass hook, which may use it.
            mBackendService = (IBackendService) service;
            statisticActiveUserCount();
            onBindBackendService();
            AccountStatistics.reportVipLiveUser();
        }
    }

    @Override
    public void onServiceDisconnected(int serviceType) {
        if (serviceType == 1) {
            // The hook runs while mBackendService is still set, so a subclass can use the service
            // one last time.
            onUnbindBackendService();
            mBackendService = null;
        }
    }

    @Deprecated
    protected void onBindBackendService() { }

    protected void onUnbindBackendService() { }
    
    @Override
    public void onBackPressed() {
        // Errors in the main-activity routing are printed so that the normal back handling below
        // still runs.
        try {
            if (shouldExitForMainActivity()) {
                exitForMainActivity();
            } else if (checkIntentForMainActivity()) {
                LogUtil.d(TAG, "onBackPressed -> CreateFlag: " + mAlvilinCreateFlag);
                com.alvilin.common.util.SystemUtil.checkCreateForMainActivity(this, mAlvilinCreateFlag);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        
        // Runs on every back press, including when the main screen was launched above.
        PathStatistics.getInstance().onSessionEnd();
        PathStatistics.getInstance().popEntranceWhenBackPressed();
    }
    
    /**
     * Opens live TV on the given channel from any screen: the channel becomes the last used one,
     * which the live TV screen plays first, and the session data (the popup click report) goes
     * along as its parent event.
     */
    public static void startLiveTvApp(Activity activity, String channelId, HashMap<String, Object> session) {
        if (!TextUtils.isEmpty(channelId)) {
            LiveTvPrefs.setLastUsedChannel(activity, channelId);
        }
        Intent intent = new Intent(activity, TvUiActivity.class);
        // EntranceActivity.handlerIntent reads this extra, and false makes the target a
        // non-entrance screen.
        intent.putExtra("intent.extra.is_entrance_activity", false);
        if (session != null) {
            // The session goes as a one-element list under "parent_events". A null session adds no
            // extra.
            ArrayList<HashMap<String, Object>> parents = new ArrayList<HashMap<String, Object>>();
            parents.add(session);
            intent.putExtra("parent_events", parents);
        }
        activity.startActivity(intent);
    }

    /**
     * Builds one event from AccountApi device ids, is_phone as 1 or 0 and StatisticUtils basic
     * info. It is sent only while the backend is set, and send errors are printed.
     * onServiceConnected calls it once for each type 1 connection.
     */
    private void statisticActiveUserCount() {
        HashMap<String, Object> sessionEvent = new HashMap<String, Object>();
        sessionEvent.put("stat_id", "YOUR_STAT_ID");
        sessionEvent.put("session_id", SESSION_ID_ACTIVE_USER);
        sessionEvent.put("wlan_mac", AccountApi.getWifiMac());
        sessionEvent.put("eth_mac", AccountApi.getEthMac());
        sessionEvent.put("imei", AccountApi.getUuid(ApplicationInfo.getContext()));
        sessionEvent.put("old_device_id", AccountApi.getDeviceId(ApplicationInfo.getContext()));
        boolean isMobilePhone = 
                SystemUtil.isMobilePhone(this);
        sessionEvent.put("is_phone", isMobilePhone ? 1 : 0);
        StatisticUtils.appendBasicInfo(sessionEvent);
        try {
            if(null != mBackendService) {
                mBackendService.onSessionEvent(sessionEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
