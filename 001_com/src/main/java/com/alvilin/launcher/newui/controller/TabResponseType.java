package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;

/**
 * Full generic type of the layout response, for Gson.
 */
class TabResponseType extends TypeToken<ModuleResponse<PageData>> {
    TabResponseType(PreLoadTabCallback owner) {
    }
}
