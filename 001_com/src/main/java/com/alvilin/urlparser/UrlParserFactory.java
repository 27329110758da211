/*
 * Returns the plugin parser from UrlParserPluginManager when it yields one for the given config,
 * and otherwise a new DefaultUrlParser, logging which one was chosen.
 */
package com.alvilin.urlparser;

import android.content.Context;

import com.alvilin.base.util.Logger;
import com.alvilin.urlparser.lib.DefaultUrlParser;

/**
 * 外部视频分析地址模块的工厂类.
 */
public class UrlParserFactory {

    public static UrlParser getUrlParser(Context context, Object... config) {
        UrlParser p = UrlParserPluginManager.getInstance(context).getPlugin(config);
        if (p != null) {
            Logger.log("UrlParserFactory", "************* get plugin url parser.");
            return p;
        }
        Logger.log("UrlParserFactory", "************* get default url parser.");
        return new DefaultUrlParser();
    }
}
