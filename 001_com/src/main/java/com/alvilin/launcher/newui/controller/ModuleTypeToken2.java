package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ModuleBean;

import java.util.List;
import java.util.Map;

/**
 * Bundled modules (home_page_module.json) keyed by tab id, for Gson.
 */
class ModuleTypeToken2 extends TypeToken<Map<String, List<ModuleBean>>> {
    ModuleTypeToken2(PreLoadController owner) {
    }
}
