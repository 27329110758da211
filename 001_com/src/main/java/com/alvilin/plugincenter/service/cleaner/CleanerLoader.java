/*
 * Loads the "alvilin_clean_plugin" class through PluginManager and constructs it with the Context.
 * A null class or any thrown error gives null, so callers must check the result.
 */
package com.alvilin.plugincenter.service.cleaner;

import android.content.Context;

import app.plugin.PluginManager;

public final class CleanerLoader {

    public static AbstractCleaner createCleaner(Context context) {
        try {
            Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_clean_plugin");
            if (clazz != null) {
                return (AbstractCleaner) clazz.getConstructor(Context.class).newInstance(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
