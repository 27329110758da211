package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

import java.util.List;
import java.util.Map;

/**
 * Bundled module items (home_page_item.json) keyed by module id, for Gson.
 */
class DetailTypeToken extends TypeToken<Map<String, List<ModuleDetailBean>>> {
    DetailTypeToken(PreLoadController owner) {
    }
}
