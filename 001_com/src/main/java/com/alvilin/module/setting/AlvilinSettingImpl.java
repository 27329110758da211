package com.alvilin.module.setting;

import android.app.Activity;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.TimeService;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.RegionApi;
import com.alvilin.common.application.ActivityStack;
import com.alvilin.common.application.ServiceSyncHelper;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.setting.DefaultURL;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.module.proxy.IAlvilinSetting;
import com.alvilin.module.proxy.ServiceConnectionListener;
import com.alvilin.plugincenter.PluginUtil;

import java.io.File;
import java.util.Map;

public final class AlvilinSettingImpl implements IAlvilinSetting {

    @Override
    public String getLocalUuid() {
        return AccountApi.getLocalUuid(ApplicationInfo.getContext());
    }

    @Override
    public boolean isWeboxDevice() {
        return DeviceCompatibilitySetting.isWeboxDevice();
    }

    @Override
    public long currentTimeMillis() {
        return TimeService.currentTimeMillis();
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
        return RegionApi.getLocalRegion(ApplicationInfo.getContext());
    }

    @Override
    public String getISPRegion() {
        return SystemUtil.getValueFromSharedPreferences(
                ApplicationInfo.getContext(), "multi_process_list", "local_region");
    }

    @Override
    public void onSessionEvent(Map eventParams) {
        ServiceSyncHelper.onSessionEvent(eventParams);
    }

    @Override
    public void bindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.getInstance().bindService(listener);
    }

    @Override
    public void bindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.getInstance().bindService(listener);
    }

    @Override
    public void unbindBackendService(ServiceConnectionListener listener) {
        AlvilinApplication.getInstance().unbindService(listener);
    }

    @Override
    public void unbindPluginService(ServiceConnectionListener listener) {
        AlvilinApplication.getInstance().unbindService(listener);
    }

    @Override
    public void notifyRefreshServerList(String backendServerUrl, boolean useBackup, String backupServerUrl) {
        ServerList.refreshServerList(backendServerUrl, useBackup, backupServerUrl);
    }

    @Override
    public int getDefaultMediaPlayer() {
        return 1;
    }

    @Override
    public File getSoFile(String soName) {
        return PluginUtil.getSoFile(ApplicationInfo.getContext(), soName);
    }

    @Override
    public void addActivityToStack(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    @Override
    public void removeActivityFromStack(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    @Override
    public int getVipInfoSimpleFlag() {
        return VideoAccountCenter.getVipInfoSimpleFlag();
    }

    @Override
    public String getOnlineParametersUrl() {
        return DefaultURL.getOnlineParametersUrl();
    }

    @Override
    public String getUrlHttpParameters() {
        return DefaultURL.getUrlHttpParameters();
    }
}
