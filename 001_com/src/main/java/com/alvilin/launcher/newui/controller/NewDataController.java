/*
 * Builds request URLs for tab and module data and starts them through HttpClient, each with a
 * callback bound to this controller. Each base URL is fetched once with layoutId filled in and
 * cached until clearUrls. The constructor registers with PreLoadController. destroy unregisters
 * and nulls the listener, so replies still in flight post nothing.
 */
package com.alvilin.launcher.newui.controller;

import android.text.TextUtils;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.newui.HttpUtil.HttpClient;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class NewDataController implements DataObserver {
    /**
     * Package-private so the callbacks can read it on each reply.
     */
    TabListener listener;

    private String tabUrl;
    private String moduleUrl;

    public NewDataController(TabListener listener) {
        this.listener = listener;
        PreLoadController.getInstance().addTabListener(this);
    }

    public void destroy() {
        listener = null;
        PreLoadController.getInstance().removeTabListener(this);
    }

    public static String getLayoutId() {
        return PreLoadController.getInstance().getLayoutId();
    }

    public interface TabListener {
    }

    /**
     * pageId is not used. Both cached templates are cleared so the next load rebuilds them with
     * the current layout id.
     */
    public void clearUrls(String pageId) {
        tabUrl = null;
        moduleUrl = null;
    }

    public Call<ResponseBody> loadTabs(String pageId, String tabId) {
        if (TextUtils.isEmpty(tabUrl)) {
            tabUrl = UrlParamsModel.getHttpBaseUrl("metro_tabs");
            tabUrl = fillUrlParam(tabUrl, "layoutId", getLayoutId());
        }
        // For example, the template "x?tab={value:tabId}" with tabId "7" becomes "x?tab=7".
        String url = fillUrlParam(tabUrl, "tabId", tabId);
        return HttpClient.getInstance().getTabs(url, new ModuleDataCallback2(this, pageId, tabId));
    }

    public Call<ResponseBody> loadModules(String pageId, String tabId, String moduleId) {
        if (TextUtils.isEmpty(moduleUrl)) {
            moduleUrl = UrlParamsModel.getHttpBaseUrl("metro_modules");
            moduleUrl = fillUrlParam(moduleUrl, "layoutId", getLayoutId());
        }
        String url = fillUrlParam(moduleUrl, "moduleId", moduleId);
        return HttpClient.getInstance().getModules(url, new ItemDataCallback2(this, pageId, tabId, moduleId));
    }

    private String fillUrlParam(String url, String key, String value) {
        // Replaces every "{value:key}" placeholder. An empty or null url is returned unchanged.
        // value must be non-null, because String.replace throws on null.
        return TextUtils.isEmpty(url) ? url : url.replace("{value:" + key + "}", value);
    }
}
