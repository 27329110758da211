/*
 * Subclassing TypeToken captures ModuleResponse<ItemBean>, so Gson can build the generic item
 * response ItemDataCallback parses.
 */
package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ItemBean;
import com.alvilin.launcher.newui.bean.ModuleResponse;

class ItemResponseTypeToken extends TypeToken<ModuleResponse<ItemBean>> {
    ItemResponseTypeToken(ItemDataCallback callback) {
    }
}
