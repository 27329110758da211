package com.alvilin.plugincenter.service.cleaner;

import android.content.Context;

import com.alvilin.plugincenter.PluginLoader;

public final class CleanerLoader {

    public static AbstractCleaner createCleaner(Context context) {
        try {
            Class<?> clazz = PluginLoader.loadPluginClass(context, "alvilin_clean_plugin");
            if (clazz != null) {
                return (AbstractCleaner) clazz.getConstructor(Context.class).newInstance(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }
}
