/*
 * Builds a BasicMediaParser by loading a class named parserName through PluginManager, preferring
 * the plugin class and falling back to the default class, then calling its one-argument Context
 * constructor. The public entry allows three attempts; each failed load or construction is printed
 * and retried, and null comes back once attempts run out. Class loading uses the application
 * context in sContext, while the new parser gets the caller's context.
 */
package com.alvilin.plugincenter.media.factories;

import app.plugin.PluginManager;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.plugincenter.media.parser.BasicMediaParser;

public class ParserFactory {

	private static final int MAX_RETRY_TIME = 3;

	private static final String TAG = "ParseManager";

	/**
	 * Read once when the class initializes; it is used only for class loading and is never handed
	 * to a parser.
	 */
	private static Context sContext = ApplicationInfo.getContext();

	private ParserFactory() {
	}

	public static BasicMediaParser createBasicMediaParser(Context context,
			String parserName) {

		return createBasicMediaParser(context, parserName, MAX_RETRY_TIME);
	}

	/**
	 * Returns null both when loading throws and when PluginManager itself returns null.
	 */
	private static Class<?> loadDefaultParserDex(String parserName) {
		try {
			return PluginManager.loadDefaultClass(sContext, parserName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	// Falls back to the default parser when the plugin class cannot be loaded
	private static Class<?> loadParserDex(String parserName) {
		try {
			Class<?> parserClass = PluginManager.loadPluginClass(sContext, parserName);
			if (null != parserClass) {
				return parserClass;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return loadDefaultParserDex(parserName);
	}

	/**
	 * Recursive retry: for a class that never loads, attempts run at retryTime 3, 2 and 1, and the
	 * call with 0 returns null, so no exception reaches the caller. A failed cast to
	 * BasicMediaParser is caught inside the try and counts as a failed attempt.
	 */
	private static BasicMediaParser createBasicMediaParser(Context context,
			String parserName, int retryTime) {

		if (retryTime > 0) {
			Class<?> parseDex = loadParserDex(parserName);
			if (null != parseDex) {
				try {
					return (BasicMediaParser) parseDex.getConstructor(
							Context.class).newInstance(context);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			return createBasicMediaParser(context, parserName, retryTime - 1);
		}

		return null;
	}
}
