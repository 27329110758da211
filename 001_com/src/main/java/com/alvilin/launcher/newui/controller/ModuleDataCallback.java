/*
 * Handles the module-list response for one key and reports a BaseModuleBean to its ModuleLoader
 * through notifyModulesData. A valid reply is passed on as parsed. A parse error, missing data,
 * missing list or network failure instead sends a new bean whose list is the asset fallback from
 * PreLoadController. That list is null when the key is absent.
 */
package com.alvilin.launcher.newui.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvilin.launcher.newui.HttpUtil;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

import java.lang.reflect.Type;

class ModuleDataCallback implements HttpUtil.HttpClient.HttpCallback{

    final String key;
    final ModuleLoader owner;

    ModuleDataCallback(ModuleLoader loader, String key) {
        this.owner = loader;
        this.key = key;
    }

    @Override
    public void onResponse(String data) {
        Gson g = new Gson();
        Type t = new ModuleResponseType(this).getType();
        ModuleResponse<BaseModuleBean> response;
        try {
            response = g.fromJson(data, t);
        } catch (JsonParseException e) {
            response = null;
        }
        // All three levels must be present, so a response with data but no list still takes the
        // fallback.
        if(response == null || response.getData() == null || response.getData().getList() == null){
            Log.i("DataController", "module data invalid ===" + key);
            BaseModuleBean bean = new BaseModuleBean();
            bean.setList(PreLoadController.getInstance().getModules(key));
            ModuleLoader.notifyModulesData(owner, bean);
            return;
        }else{
            ModuleLoader.notifyModulesData(owner, response.getData());
        }
    }

    @Override
    public void onFailure(String message) {
        BaseModuleBean bean = new BaseModuleBean();
        bean.setList(PreLoadController.getInstance().getModules(key));
        ModuleLoader.notifyModulesData(owner, bean);
    }
}
