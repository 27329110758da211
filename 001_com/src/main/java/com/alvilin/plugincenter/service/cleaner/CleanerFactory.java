/*
 * Creates the cleaner by loading the alvilin_clean_plugin class through PluginManager and calling
 * its public (Context) constructor; any Throwable, including a class that is not an
 * AbstractCleaner, yields null.
 */
package com.alvilin.plugincenter.service.cleaner;

import android.content.Context;

import app.plugin.PluginManager;

import java.lang.reflect.Constructor;

public final class CleanerFactory 
{	
	public static AbstractCleaner createCleaner(Context context) {
		AbstractCleaner cleaner = null;
		try 
		{
			Class<?> clazz = PluginManager.loadPluginClass(context, "alvilin_clean_plugin");
			if (clazz != null) {
				Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
				cleaner = (AbstractCleaner) constructor.newInstance(new Object[]{context});
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return cleaner;
	}
}
