package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

/**
 * Full generic type of a tab's module response, for Gson.
 */
class ModuleResponseType extends TypeToken<ModuleResponse<BaseModuleBean>> {
    ModuleResponseType(ModuleDataCallback2 owner) {
    }

    ModuleResponseType(ModuleDataCallback owner) {
    }
}
