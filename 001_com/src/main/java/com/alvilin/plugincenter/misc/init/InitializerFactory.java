/*
 * Creates an AbstractInitializer by loading the class registered under "alvilin_initializer"
 * through PluginManager and calling its public no-argument constructor. The plugin class is tried
 * first, and the default class is tried only if that yields nothing.
 */
package com.alvilin.plugincenter.misc.init;

import android.content.Context;

import app.plugin.PluginManager;

import java.lang.reflect.Constructor;

public final class InitializerFactory {

    public static AbstractInitializer createInitializer(Context context) {
        AbstractInitializer initializer = null;
        // Catching Throwable also covers class-loading errors and a failed cast, so the fallback
        // still runs.
        try {
            Class<?> cls = PluginManager.loadPluginClass(context, "alvilin_initializer");
            if (cls != null) {
                Constructor<?> constructor = cls
                        .getConstructor(new Class<?>[] {});
                initializer = (AbstractInitializer) constructor
                        .newInstance(new Object[] {});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        if(initializer == null) {
            initializer = loadInitializerFallback(context);
        }
        
        return initializer;
    }
    
    private static AbstractInitializer loadInitializerFallback(Context context) {
        AbstractInitializer initializer = null;
        try {
            Class<?> cls = PluginManager.loadDefaultClass(context, "alvilin_initializer");
            if (cls != null) {
                Constructor<?> constructor = cls
                        .getConstructor(new Class<?>[] {});
                initializer = (AbstractInitializer) constructor
                        .newInstance(new Object[] {});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns null when the default class is also missing or cannot be built.
        return initializer;
    }
}
