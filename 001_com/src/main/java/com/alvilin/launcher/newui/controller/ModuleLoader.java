/*
 * Builds request URLs for a tab's module list and for a single module's details, and hands them to
 * HttpClient with callback objects that report back through the static notify helpers. Each URL
 * template is fetched once from UrlParamsModel, has its layoutId filled in and is cached, and
 * every later call fills in only the tab or module id.
 */
package com.alvilin.launcher.newui.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.newui.HttpUtil.HttpClient;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

import java.util.List;

/**
 * 模块数据加载
 */
public class ModuleLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    ModuleListener mListener;
    /**
     * The cached templates still hold their id placeholder; the layoutId is filled in once, so
     * later changes to it do not reach this loader.
     */
    private String tabsUrl;
    private String modulesUrl;

    public interface ModuleListener {
        void getModulesData(BaseModuleBean moduleBean);

        void getModulesDetailData(String moduleUuid, List<ModuleDetailBean> moduleBeans, boolean isServerError);
    }

    public ModuleLoader(ModuleListener moduleListener) {
        mListener = moduleListener;
    }

    /**
     * Static helpers for the request callbacks; a loader without a listener drops the result. The
     * listener hears on the main thread, where Android's Retrofit hands its callbacks (on a plain
     * JVM they arrive on OkHttp's threads).
     */
    static void notifyModulesData(final ModuleLoader loader, final BaseModuleBean moduleBean) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, not when it is posted, so clearing it
                // in between drops the result.
                ModuleListener listener = loader.mListener;
                if (listener != null) {
                    listener.getModulesData(moduleBean);
                }
            }
        });
    }

    static void notifyModulesDetailData(final ModuleLoader loader, final String moduleUuid, final List moduleBeans,
            final boolean isServerError) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ModuleListener listener = loader.mListener;
                if (listener != null) {
                    listener.getModulesDetailData(moduleUuid, moduleBeans, isServerError);
                }
            }
        });
    }

    /**
     * 加载模块detail数据
     *
     * @param moduleId
     */
    public void loadModuleDetail(final String moduleId) {
        // Built on the first call only; after that the cached template is reused.
        if (TextUtils.isEmpty(modulesUrl)) {
            modulesUrl = UrlParamsModel.getHttpBaseUrl("metro_modules");
            modulesUrl = replaceUrlParam(modulesUrl, "layoutId", getLayoutId());
        }
        // Every "{value:moduleId}" in the template is replaced, so ".../{value:moduleId}" with
        // "m1" becomes ".../m1". The cached template is not changed.
        String url = replaceUrlParam(modulesUrl, "moduleId", moduleId);
        HttpClient.getInstance().getModules(url, new ItemDataCallback(this, moduleId));
    }

    public static String getLayoutId() {
        return PreLoadController.getInstance().getLayoutId();
    }

    public void loadModules(final String tabId) {
        if (TextUtils.isEmpty(tabsUrl)) {
            tabsUrl = UrlParamsModel.getHttpBaseUrl("metro_tabs");
            tabsUrl = replaceUrlParam(tabsUrl, "layoutId", getLayoutId());
        }
        String url = replaceUrlParam(tabsUrl, "tabId", tabId);
        HttpClient.getInstance().getTabs(url, new ModuleDataCallback(this, tabId));
    }

    /**
     * A null or empty url comes back unchanged; otherwise value must not be null, because
     * String.replace throws on a null replacement.
     */
    private String replaceUrlParam(String url, String param, String value) {
        if (!TextUtils.isEmpty(url))
            return url.replace("{value:" + param + "}", value);
        return url;
    }
}
