/*
 * Base type for URL filters whose concrete class is loaded at run time. createFilter asks
 * FilterFactory, which loads a class by url from the plugin source, falls back to the default
 * class source, builds it through its Context constructor and caches it. Subclasses implement
 * checkUrl and the listener setter and report through OnFilterListener; the extra setters do
 * nothing unless overridden.
 */
package com.alvilin.plugincenter.filter;

import app.plugin.PluginManager;
import shared.util.text.helper.LogHelper;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

public abstract class AbstractUrlFilter {
    public AbstractUrlFilter(Context context) {
    };
    
    public abstract void checkUrl(String url);
    
    public abstract void setOnFilterListener(OnFilterListener listener);
    
    public void setIntExtra(String name, int value) {}
    
    public void setBooleanExtra(String name, boolean value) {}
    
    public void setStringExtra(String name, String value) {}
    
    public void setJsonExtra(String name, JSONObject value) {}
    
    public void setExtra(String name, Object object) {}
    
    public static AbstractUrlFilter createFilter(String url){
        return FilterFactory.getFilter(url);
    }
    
    private static class FilterFactory {
        private static final int MAX_RETRY_TIME = 3;
        private static final String TAG = "FilterFactory";
        /**
         * Read once, when FilterFactory is first used by the first createFilter call.
         */
        private static Context sContext = ApplicationInfo.getContext();
        /**
         * Cached filter shared by all callers; once set, every createFilter returns it whatever
         * url is passed.
         */
        private static AbstractUrlFilter sAdFilter = null;

        private static AbstractUrlFilter getFilter(String url) {            
            return getFilter(url, MAX_RETRY_TIME);
        }

        @SuppressWarnings("unchecked")
        private static Class<AbstractUrlFilter> loadDefaultFilterDex(String url) {
            try {
                LogUtil.d(TAG, "loadDefaultFilterDex: start " + url);
                return (Class<AbstractUrlFilter>) PluginManager.loadDefaultClass(sContext, url);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            LogUtil.d(TAG, "loadDefaultFilterDex: failed " + url);
            return null;
        }

        @SuppressWarnings("unchecked")
        private static Class<AbstractUrlFilter> loadFilterDex(String url) {
            try {
                LogUtil.d(TAG, "loadFilterDex: start " + url);
                Class<AbstractUrlFilter> filterClass = (Class<AbstractUrlFilter>) PluginManager
                        .loadPluginClass(sContext, url);
                if (filterClass != null) {
                    return filterClass;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
            LogHelper.logError("loadFilterDex: fail ", url, TAG);
            // Reached when the plugin loader returns null or throws anything.
            return loadDefaultFilterDex(url);
        }

        private static AbstractUrlFilter getFilter(String url, int retry) {
            if (sAdFilter != null) {
                LogUtil.d(TAG, "getFilter object ok -> " + sAdFilter);
                return sAdFilter;
            }
            
            LogUtil.d(TAG, "getFilter object is null");
            Class<AbstractUrlFilter> filterClass = loadFilterDex(url);
            if (filterClass != null) {
                try {
                    // Needs a public constructor taking only a Context, since getConstructor finds
                    // public ones only. A loaded class that does not extend AbstractUrlFilter
                    // fails at the assignment and lands in the catch.
                    Constructor<AbstractUrlFilter> constructor = filterClass
                            .getConstructor(new Class<?>[] { Context.class });
                    sAdFilter = constructor.newInstance(sContext);
                    return sAdFilter;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Starting from MAX_RETRY_TIME 3, the counter goes 3, 2, 1, 0, giving up to four full
            // load attempts before null is returned.
            if (retry > 0) {
                return getFilter(url, retry - 1);
            }
            return null;
           
        }
    }
    
    public interface OnFilterListener {
        /*
         * param resource 过滤地址 
         * param isAd 是否是广告 true 是，false 不是
         */
        void onCheckResult(final String resource, final boolean isAd);
    }
}
