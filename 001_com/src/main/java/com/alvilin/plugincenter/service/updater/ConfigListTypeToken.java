package com.alvilin.plugincenter.service.updater;

import com.google.gson.reflect.TypeToken;
import com.alvilin.plugincenter.service.updater.plugin.PluginSource;

import java.util.List;

// this class is only used to help parse json string to ConfigList, namely
// to indicate the type of the class
class ConfigListTypeToken extends TypeToken<List<PluginSource>> {
    /**
     * Subclassing TypeToken keeps the generic type List<PluginSource> available to Gson at runtime.
     */
    ConfigListTypeToken(PluginUpdater updater) {
    }
}
