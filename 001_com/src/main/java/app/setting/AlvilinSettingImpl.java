/*
 * Implements the module setting interface by delegating each call to an application-level helper.
 * These cover account and device data, the service connector, the backend and plugin services, the
 * activity stack, URL defaults, the popup notifier and the plugin manager. Calls made directly on
 * the backend or plugin service objects are skipped when that object is null, and their exceptions
 * are printed rather than thrown. Several task and play hooks are empty or return null.
 */
package app.setting;

import app.account.AccountApi;
import app.plugin.PluginManager;
import app.time.TimeService;

import android.app.Activity;
import android.view.KeyEvent;

import com.bumptech.glide.d.g;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.ActivityStack;
import com.alvilin.common.application.ServiceSyncHelper;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.notification.popup.PopupNotifyManager;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.critical.urlparams.ServerListManager;
import com.alvilin.module.proxy.IAlvilinSetting;
import com.alvilin.module.proxy.ServiceConnectionListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges IAlvilinSetting calls to the app's account, service, URL and plugin helpers.
 */
public class AlvilinSettingImpl implements IAlvilinSetting {

    @Override
    public int getDefaultMediaPlayer() {
        // Fixed value, independent of the device or settings.
        return 1;
    }

    @Override
    public boolean isWeboxDevice() {
        return DeviceCompatibilitySetting.isWeboxDevice();
    }

    @Override
    public int getVipInfoSimpleFlag() {
        VideoAccountCenter.getVipInfoSimpleFlag();
        return 1;
    }

    @Override
    public String getLocalUuid() {
        return AccountApi.getUuid(ApplicationInfo.getContext());
    }

    @Override
    public String getLocalRegion() {
        return g.getLocalRegion(ApplicationInfo.getContext());
    }

    @Override
    public String getISPRegion() {
        // Unlike getLocalRegion(), this returns the value saved under local_region in the
        // multi_process_list preferences, not one computed on the spot.
        return SystemUtil.getValueFromSharedPreferences(
                ApplicationInfo.getContext(), "multi_process_list",
                "local_region");
    }

    @Override
    public void bindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.getServiceConnector().bindService(listener);
    }

    @Override
    public void unbindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.getServiceConnector().unbindService(listener);
    }

    @Override
    public void bindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.getServiceConnector().bindService(listener);
    }

    @Override
    public void unbindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.getServiceConnector().unbindService(listener);
    }

    @Override
    public void onSessionEvent(Map map) {
        // Skipped while the backend service is null. Any exception it throws is printed and
        // dropped.
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().onSessionEvent(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long currentTimeMillis() {
        // Time comes from TimeService rather than the device clock.
        return TimeService.getTime();
    }

    @Override
    public void removeActivityFromStack(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    @Override
    public void addActivityToStack(Activity activity) {
        // Pushes onto the app-wide ActivityStack that removeActivityFromStack also updates.
        ActivityStack.getInstance().pushActivity(activity);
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
    public void notifyBackendUpdateParams() {
        // Unlike notifyBackendUpdateUrlParams(), this goes through ServiceSyncHelper instead of
        // calling the backend service object.
        ServiceSyncHelper.notifyUpdateParams();
    }

    @Override
    public void notifyBackendUpdateUrlParams() {
        // Backend and plugin are updated in separate try blocks, so an exception from the backend
        // does not stop the plugin update.
        if (AlvilinApplication.getBackendService() != null) {
            try {
                AlvilinApplication.getBackendService().updateUrlParams();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (AlvilinApplication.getPluginService() != null) {
            try {
                AlvilinApplication.getPluginService().updateUrlParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyRefreshServerList(String actionName, boolean onlyNotifyPlugin, String serverList) {
        // Arguments are passed through unchanged to ServerListManager.
        ServerListManager.reportServerResult(actionName, onlyNotifyPlugin, serverList);
    }

    @Override
    public File getSoFile(String filename) {
        // Looks the library file up by name through PluginManager, using the application context.
        return PluginManager.getLoadedSoFile(ApplicationInfo.getContext(), filename);
    }

    /** No action is handled here: there is no result (as the other setting bridge). */
    @Override
    public JSONObject executeTaskSync(String action, JSONObject parameter) {
        return null;
    }

    /**
     * Accepts every action and does nothing with it.
     */
    @Override
    public void executeTaskAsync(String action, JSONObject parameter) {
    }

    @Override
    public void onHotTvPushCanceled() {
        // Does nothing when no notification helper exists.
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        if (helper != null) {
            helper.cancelHotTvPush();
        }
    }

    /** An activity of the app coming to the front mutes the backend; leaving it unmutes. */
    @Override
    public void sendActivityStatusToService(boolean ifCreate) {
        // The mute flag is sent only when the backend exists; failures are printed, not thrown.
        if (AlvilinApplication.getBackend() != null) {
            try {
                AlvilinApplication.getBackend().setMuted(ifCreate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Accepts the push popup that is showing, as the back key does. */
    @Override
    public boolean checkIfPushPopupMsgNeedProcess(Activity activity) {
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        // Returns false when no helper exists; otherwise the helper's handleBackKey result
        // decides.
        return helper != null && helper.handleBackKey(activity);
    }

    @Override
    public boolean checkIfPushPopupMsgNeedProcess(KeyEvent event, Activity activity) {
        // Menu-key variant: returns true only when a helper exists and handleMenuKey returns true
        // for this event and activity.
        PopupNotifyManager helper = AlvilinApplication.getNotificationHelper();
        return helper != null && helper.handleMenuKey(event, activity);
    }

    @Override
    public void onLoadStateChanged(Map xiaomiStateData) {
        // The state map is forwarded unchanged to the application's raw statistics report.
        AlvilinApplication.reportRawStat(xiaomiStateData);
    }

    /** No play URLs are resolved for the module here. */
    @Override
    public JSONObject getVideoPlayUrl(JSONObject params) {
        return null;
    }

    /**
     * Empty; play notifications are ignored.
     */
    @Override
    public void notifyPlay() {
    }
}
