package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ItemBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

/**
 * Full generic type of a module's item response, for Gson.
 */
class ItemResponseType extends TypeToken<ModuleResponse<ItemBean>> {
    ItemResponseType(ItemDataCallback2 owner) {
    }
}
