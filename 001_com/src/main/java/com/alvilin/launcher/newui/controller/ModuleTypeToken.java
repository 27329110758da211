package com.alvilin.launcher.newui.controller;

import com.google.gson.reflect.TypeToken;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;

import java.util.List;

/**
 * Item list held as JSON text in an item's fieldExtra3, for Gson.
 */
class ModuleTypeToken extends TypeToken<List<ModuleDetailBean>> {
    ModuleTypeToken(FragmentDataManager owner) {
    }
}
