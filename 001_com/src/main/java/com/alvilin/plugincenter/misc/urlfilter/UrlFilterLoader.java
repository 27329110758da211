/*
 * Loads the "alvilin_url_filter" plugin class and builds it with its no-argument constructor. A
 * missing class, a failed constructor or a failed cast is printed and yields null.
 */
package com.alvilin.plugincenter.misc.urlfilter;

import android.content.Context;

import com.alvilin.plugincenter.PluginLoader;

public final class UrlFilterLoader {

    public static LivetvUrlFilter createUrlFilter(Context context) {
        try {
            Class<?> clazz = PluginLoader.loadPluginClass(context, "alvilin_url_filter");
            if (clazz != null) {
                return (LivetvUrlFilter) clazz.getConstructor().newInstance();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return  null;
    }
}
