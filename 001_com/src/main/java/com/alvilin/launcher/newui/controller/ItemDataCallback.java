/*
 * Handles the item-detail response for one module key and reports back to its ModuleLoader through
 * notifyModulesDetailData on every path. A body that fails to parse or has no data falls back to
 * the asset details from PreLoadController, and so does a network failure. The final argument is
 * true only on network failure.
 */
package com.alvilin.launcher.newui.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvilin.launcher.newui.HttpUtil;
import com.alvilin.launcher.newui.bean.ItemBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.lang.reflect.Type;

class ItemDataCallback implements HttpUtil.HttpClient.HttpCallback{

    final String key;
    final ModuleLoader owner;

    ItemDataCallback(ModuleLoader loader, String key) {
        this.owner = loader;
        this.key = key;
    }

    @Override
    public void onResponse(String data) {
        Gson g = new Gson();
        // Gson needs the TypeToken subclass to recover the generic ModuleResponse<ItemBean> type
        // at runtime.
        Type t = new ItemResponseTypeToken(this).getType();
        ModuleResponse<ItemBean> response;
        try {
            response = g.fromJson(data, t);
        } catch (JsonParseException e) {
            response = null;
        }
        if (response == null || response.getData() == null) {
            Log.i("DataController", "item data invalid ===" + key);
            ModuleLoader.notifyModulesDetailData(owner, key,
                    PreLoadController.getInstance().getModuleDetails(key), false);
        } else {
            ModuleLoader.notifyModulesDetailData(owner, key, response.getData().getItems(), false);
        }
    }

    @Override
    public void onFailure(String message) {
        ModuleLoader.notifyModulesDetailData(owner, key,
                PreLoadController.getInstance().getModuleDetails(key), true);
    }
}
