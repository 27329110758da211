/*
 * Handles the HTTP reply for one module's item list and hands the items to the controller's
 * listener, cast to FragmentDataManager. A parsed reply with data posts its items. Malformed JSON,
 * a null result or null data posts the preloaded details for moduleId instead. A transport failure
 * also posts the preloaded details, but with the last flag set to true rather than false.
 */
package com.alvilin.launcher.newui.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvilin.launcher.newui.HttpUtil.HttpClient.HttpCallback;
import com.alvilin.launcher.newui.bean.ItemBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * item data callback.
 */
class ItemDataCallback2 implements HttpCallback {
    /**
     * Delivers a module's items to the listener, the FragmentDataManager that asked, and falls back to
     * preloaded details for moduleId.
     */
    final NewDataController controller;

    final String pageId;
    final String tabId;
    final String moduleId;

    ItemDataCallback2(NewDataController controller, String pageId, String tabId, String moduleId) {
        this.controller = controller;
        this.pageId = pageId;
        this.tabId = tabId;
        this.moduleId = moduleId;
    }

    @Override
    public void onResponse(String response) {
        Gson gson = new Gson();
        Type type = new ItemResponseType(this).getType();
        ModuleResponse itemResponse;
        try {
            // Gson reports malformed JSON as a JsonParseException subtype. Catching it and using
            // null sends bad input down the same fallback path as empty data.
            itemResponse = (ModuleResponse) gson.fromJson(response, type);
        } catch (JsonParseException e) {
            itemResponse = null;
        }
        if (itemResponse == null || itemResponse.getData() == null) {
            // 返回数据无效，使用预加载的数据。
            Log.i("NewDataController", "item data invalid ===" + moduleId);
            List data = PreLoadController.getInstance().getModuleDetails(moduleId);
            // The listener is read fresh on each reply. After NewDataController.destroy it is
            // null, so a late reply posts nothing.
            NewDataController.TabListener listener = controller.listener;
            if (listener != null) {
                ((FragmentDataManager) listener).postModuleDetail(pageId, tabId, moduleId, data, false);
            }
        } else {
            NewDataController.TabListener listener = controller.listener;
            if (listener != null) {
                ((FragmentDataManager) listener).postModuleDetail(pageId, tabId, moduleId, ((ItemBean) itemResponse.getData()).getItems(), false);
            }
        }
    }

    /**
     * Here the fallback is posted with true as the last argument, where the invalid-data branch
     * posts false. The receiver can use this to tell a network failure from bad data.
     */
    @Override
    public void onFailure(String error) {
        // 用预加载的数据
        List data = PreLoadController.getInstance().getModuleDetails(moduleId);
        NewDataController.TabListener listener = controller.listener;
        if (listener != null) {
            ((FragmentDataManager) listener).postModuleDetail(pageId, tabId, moduleId, data, true);
        }
    }
}
