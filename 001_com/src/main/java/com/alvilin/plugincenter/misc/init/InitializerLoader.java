/*
 * Builds an AbstractInitializer by reflection from the class registered as "alvilin_initializer",
 * trying the plugin loader first and then the default loader. A failure on the first path is
 * printed and falls through to the second. If both fail, the result is null.
 */
package com.alvilin.plugincenter.misc.init;

import android.content.Context;

import app.plugin.PluginManager;

public final class InitializerLoader {
       
        /**
         * 返回初始化实例对象; 优先通过插件加载, 失败时使用备用方式加载
         */
        public static AbstractInitializer getInitializer(Context context) {
                AbstractInitializer initializer = null;
                try {
                        Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_initializer");
                        if(clazz != null) {
                                // The class needs a public no-argument constructor; a failed cast
                                // or constructor call is caught below.
                                initializer = (AbstractInitializer) clazz.getConstructor().newInstance();
                                if(initializer != null) {
                                        return initializer;
                                }
                        }
                } catch(Throwable e) {
                        e.printStackTrace();
                }
                // Reached when the plugin class is null or could not be loaded, cast or built.
                initializer = loadInitializerClass(context);
                return initializer;
        }

	private static AbstractInitializer loadInitializerClass(Context context){
		AbstractInitializer initializer = null;			
		try{
			Class<?> clazz = PluginManager.loadDefaultClass(context, "alvilin_initializer");
			if(clazz != null){
				initializer = (AbstractInitializer) clazz.getConstructor().newInstance();							
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}		
		return initializer;
	}
}
