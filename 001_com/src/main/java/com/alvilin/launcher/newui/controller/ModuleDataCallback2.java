/*
 * Handles the reply for a tab's module list and posts a BaseModuleBean to the controller's
 * listener, cast to FragmentDataManager. A parse error, null response, null data or null list
 * posts a fresh bean whose list holds the preloaded modules for tabId. On transport failure the
 * fallback bean also carries tabId, and pageId as the tab name.
 */
package com.alvilin.launcher.newui.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvilin.launcher.newui.HttpUtil.HttpClient.HttpCallback;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.lang.reflect.Type;

/**
 * modules data callback.
 */
class ModuleDataCallback2 implements HttpCallback {
    /**
     * Turns a tab response into modules for the listener, falling back to preloaded modules for
     * tabId. The listener is the FragmentDataManager that started the request.
     */
    final NewDataController controller;

    final String pageId;
    final String tabId;

    ModuleDataCallback2(NewDataController controller, String pageId, String tabId) {
        this.controller = controller;
        this.pageId = pageId;
        this.tabId = tabId;
    }

    @Override
    public void onResponse(String response) {
        Gson gson = new Gson();
        Type type = new ModuleResponseType(this).getType();
        ModuleResponse moduleResponse;
        try {
            // A malformed body throws a JsonParseException subtype. It is turned into null so the
            // preloaded fallback is used.
            moduleResponse = (ModuleResponse) gson.fromJson(response, type);
        } catch (JsonParseException e) {
            moduleResponse = null;
        }
        // The checks short-circuit left to right, so getList is never called on null data.
        if (moduleResponse == null || moduleResponse.getData() == null || ((BaseModuleBean) moduleResponse.getData()).getList() == null) {
            // 返回数据无效，使用预加载的数据。
            Log.i("NewDataController", "module data invalid ===" + tabId);
            // This fallback fills only the list. onFailure also sets the tab id and tab name.
            BaseModuleBean data = new BaseModuleBean();
            data.setList(PreLoadController.getInstance().getModules(tabId));
            // The listener is null once the controller is destroyed, and the result is then
            // dropped.
            NewDataController.TabListener listener = controller.listener;
            if (listener != null) {
                ((FragmentDataManager) listener).postModulesLoaded(pageId, tabId, data);
            }
        } else {
            NewDataController.TabListener listener = controller.listener;
            if (listener != null) {
                ((FragmentDataManager) listener).postModulesLoaded(pageId, tabId, (BaseModuleBean) moduleResponse.getData());
            }
        }
    }

    @Override
    public void onFailure(String error) {
        // 用预加载的数据
        BaseModuleBean data = new BaseModuleBean();
        data.setTabId(tabId);
        // pageId is stored as the bean's tab name.
        data.setTabName(pageId);
        data.setList(PreLoadController.getInstance().getModules(tabId));
        NewDataController.TabListener listener = controller.listener;
        if (listener != null) {
            ((FragmentDataManager) listener).postModulesLoaded(pageId, tabId, data);
        }
    }
}
