/*
 * Loads a named class from an APK or dex file at runtime and adapts plugin objects by reflection.
 * loadClass yields a class for getInstance, which picks a public constructor from the arguments'
 * runtime classes. checkImplemention then caches, per interface method name, the instance's
 * matching method so a wrapper can invoke it. Failures are printed and turned into null or false.
 */
package com.alvilin.urlparser;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginUtil {
	/**
	 * 检查插件类instance是否已实现接口clazz.
	 */
	public static final boolean checkImplemention(Object instance, Class<?> clazz, HashMap<String, Method> methodCached) {
		try {
			Class<?> c = instance.getClass();
			// Only the instance's own class is searched, not its superclasses. The first missing
			// method makes the result false, though entries cached before it stay in the map.
			for (Method m : clazz.getDeclaredMethods()) {
				String methodName = m.getName();
				m = c.getDeclaredMethod(methodName, m.getParameterTypes());
				m.setAccessible(true);
				methodCached.put(methodName, m);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 加载apkFile指定的插件类pluginName.
	 */
	public static final Class<?> loadClass(Context context, File apkFile, File optimizedPath, String pluginName) {
		Class<?> c = null;
		if ((apkFile == null) || (!apkFile.exists())) {
			return null;
		}
		
		DexClassLoader loader = new DexClassLoader(apkFile.getAbsolutePath(), optimizedPath.getAbsolutePath(), null, context.getClassLoader());
		try {
			c = loader.loadClass(pluginName);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return c;
	}
	
	@SuppressWarnings("unchecked")
	public static final <T> T getInstance(Class<T> clazz, Object... params) {
		T t = null;
		try {
			int len = params.length;
			Class<?>[] types = new Class<?>[len];
			for (int i = 0; i < len; ++i) {
				// A null argument is typed as Object, so it matches only an Object parameter.
				// Other classes must equal the declared parameter types exactly, so an Integer
				// argument will not match an int parameter.
				if (params[i] == null)
					types[i] = Object.class;
				else
					types[i] = params[i].getClass();
			}

			Constructor<T> constructor = clazz.getConstructor(types);
			constructor.setAccessible(true);
			if (constructor != null) {
			    t = constructor.newInstance(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
