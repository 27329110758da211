/*
 * Builds a statistic agent by reflection: the class loaded through the plugin loader is tried
 * first, then the default-loaded class of the same name, and null results when both fail.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import app.plugin.PluginManager;

import java.lang.reflect.Constructor;

public final class StatisticAgentFactory {

    public static AbsStatisticAgent createAgent(Context context) {
        AbsStatisticAgent built;
        // Any Throwable here, such as a missing Context constructor or a failed cast, is only
        // printed, so control falls through to the fallback.
        try {
            String clsName = "alvilin_statistic_agent";
            Class<?> cls = PluginManager.loadPluginClass(context, clsName);
            if (cls != null) {
                Constructor<?> ctor = cls.getConstructor(Context.class);
                built = (AbsStatisticAgent) ctor.newInstance(context);
                if (built != null) {
                    return built;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return createFallbackAgent(context);
    }

    private static AbsStatisticAgent createFallbackAgent(Context context) {
        try {
            String clsName = "alvilin_statistic_agent";
            Class<?> cls = PluginManager.loadDefaultClass(context, clsName);
            if (cls != null) {
                Constructor<?> ctor = cls.getConstructor(Context.class);
                // This is the last attempt: a null cls or any failure returns null, so callers of
                // createAgent must handle a missing agent.
                return (AbsStatisticAgent) ctor.newInstance(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }
}
