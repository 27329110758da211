/*
 * Serves the module-side settings interface by forwarding calls to host helpers. These cover
 * device id, region and server-time lookups, backend and plugin service listener registration,
 * activity stack bookkeeping, push popup key handling and stat reporting. The class has no fields,
 * so each call reads the static or singleton host objects as they are at that moment. Calls that
 * depend on the notification helper or the backend service check for null first, and then do
 * nothing or return false. A few methods return fixed values (1 or null) or have empty bodies.
 */
package com.alvilin.module.setting;

import android.app.Activity;
import android.view.KeyEvent;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.RegionApi;
import com.alvilin.common.application.ActivityStack;
import com.alvilin.common.application.ServiceSyncHelper;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.notification.popup.PopupNotifyManager;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.module.proxy.IAlvilinSetting;
import com.alvilin.module.proxy.ServiceConnectionListener;
import com.alvilin.plugincenter.PluginUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public final class AlvilinSettingImpl implements IAlvilinSetting {

    @Override
    public String getLocalUuid() {
        return AccountApi.getCachedDeviceId(ApplicationInfo.getContext());
    }

    @Override
    public boolean isWeboxDevice() {
        return DeviceCompatibilitySetting.isWeboxDevice();
    }

    @Override
    public long currentTimeMillis() {
        return TimeService.getServerTime();
    }

    @Override
    public void notifyBackendUpdateParams() {
        ServiceSyncHelper.notifyUpdateParams();
    }

    @Override
    public void notifyBackendUpdateUrlParams() {
        ServiceSyncHelper.notifyUpdateUrlParams();
    }

    @Override
    public String getLocalRegion() {
        return RegionApi.getRegion(ApplicationInfo.getContext());
    }

    @Override
    public String getISPRegion() {
        // The ISP region comes from the "local_region" key of the "multi_process_list" shared
        // preferences, read through SystemUtil, whereas getLocalRegion asks RegionApi.
        return SystemUtil.getValueFromSharedPreferences(
                ApplicationInfo.getContext(), "multi_process_list", "local_region");
    }

    @Override
    public void onSessionEvent(Map eventParams) {
        ServiceSyncHelper.onSessionEvent(eventParams);
    }

    @Override
    public void bindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.addBackendListener(listener);
    }

    @Override
    public void bindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.addPluginListener(listener);
    }

    @Override
    public void unbindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.removeBackendListener(listener);
    }

    @Override
    public void unbindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.removePluginListener(listener);
    }

    @Override
    public void notifyRefreshServerList(String backendServerUrl, boolean useBackup, String backupServerUrl) {
        // The primary URL, the backup flag and the backup URL go to ServerList unchanged; this
        // class does not interpret useBackup.
        ServerList.reportResultForNode(backendServerUrl, useBackup, backupServerUrl);
    }

    @Override
    public int getDefaultMediaPlayer() {
        // Fixed value; no setting or device check is consulted here.
        return 1;
    }

    @Override
    public File getSoFile(String soName) {
        return PluginUtil.getSoFile(ApplicationInfo.getContext(), soName);
    }

    @Override
    public void addActivityToStack(Activity activity) {
        // Pair each push with removeActivityFromStack so the shared ActivityStack singleton holds
        // only activities that are still live.
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void removeActivityFromStack(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    @Override
    public int getVipInfoSimpleFlag() {
        // VIP state is returned as VideoAccountCenter's bitmask rather than a single yes/no flag.
        return VideoAccountCenter.getVipBitmask();
    }

    @Override
    public String getOnlineParametersUrl() {
        return DefaultURL.getOnlineParametersUrl();
    }

    @Override
    public String getUrlHttpParameters() {
        return DefaultURL.getUrlHttpParameters();
    }

    @Override
    public void onHotTvPushCanceled() {
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        // With no notification helper, cancelling is a no-op.
        if (helper != null) {
            helper.cancelHotTvPush();
        }
    }

    /**
     * An activity of the app coming to the front mutes the backend's own playback; leaving it
     * lets the backend play again.
     */
    @Override
    public void sendActivityStatusToService(boolean ifCreate) {
        // getBackendService is called twice, once for the null check and once for the call, and
        // the second call returns whatever it returns at that moment.
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().setMuted(ifCreate);
            } catch (Exception e) {
                // Any exception from setMuted is printed and swallowed, so the caller never sees a
                // failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts the push popup that is showing, as the back key does.
     */
    @Override
    public boolean checkIfPushPopupMsgNeedProcess(Activity activity) {
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        // Returns false when there is no helper; otherwise the helper reports whether the back key
        // was consumed.
        return helper != null && helper.handleBackKey(activity);
    }

    @Override
    public boolean checkIfPushPopupMsgNeedProcess(KeyEvent event, Activity activity) {
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        // Key-event overload that goes through the helper's menu-key handling, with the same null
        // rule.
        return helper != null && helper.handleMenuKey(event, activity);
    }

    @Override
    public void onLoadStateChanged(Map xiaomiStateData) {
        // The raw map goes unchanged to the application's stat reporter.
        AlvilinApplication.reportRawStat(xiaomiStateData);
    }

    /**
     * This version of the host resolves no play URLs and runs no host tasks for the module.
     */
    @Override
    public JSONObject getVideoPlayUrl(JSONObject params) {
        return null;
    }

    @Override
    public void notifyPlay() {
    }

    @Override
    public JSONObject executeTaskSync(String action, JSONObject parameter) {
        return null;
    }

    @Override
    public void executeTaskAsync(String action, JSONObject parameter) {
    }
}
