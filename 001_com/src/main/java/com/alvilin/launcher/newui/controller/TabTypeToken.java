package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ModuleResponse;
import com.alvilin.launcher.newui.bean.PageData;

/**
 * Full generic type of the bundled tab layout (home_page_tab.json), for Gson.
 */
class TabTypeToken extends TypeToken<ModuleResponse<PageData>> {
    TabTypeToken(PreLoadController owner) {
    }
}
