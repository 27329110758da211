/*
 * Creates an AbsStatisticAgent by reflection. It first tries the class the plugin manager resolves
 * for the key "alvilin_statistic_agent" in the plugin, then the default class for that key. Each
 * class needs a public constructor that takes a Context.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import java.lang.reflect.Constructor;

import app.plugin.PluginManager;

public class StatisticAgentLoader {

    // Tries the agent class from the plugin first, then the default one.
    public static AbsStatisticAgent loadAgent(Context c) {
        try {
            Class<?> clazz = PluginManager.loadPluginClass(c,
                    "alvilin_statistic_agent");
            if (clazz != null) {
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                Object instance = constructor.newInstance(c);
                if (instance != null) {
                    return (AbsStatisticAgent) instance;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = PluginManager.loadDefaultClass(c,
                    "alvilin_statistic_agent");
            if (clazz != null) {
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                Object instance = constructor.newInstance(c);
                // Unlike the plugin attempt, this result is returned unchecked. A failing
                // constructor or cast is caught and printed, and the method then returns null, as
                // it does when neither class loads.
                return (AbsStatisticAgent) instance;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
