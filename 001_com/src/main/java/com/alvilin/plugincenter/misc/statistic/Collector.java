/*
 * Defines an abstract base for statistics collectors, which must implement both
 * collectOriginalData overloads. The callback, asynchronous task and exit hooks do nothing by
 * default, and executeTask returns null unless overridden.
 */
package com.alvilin.plugincenter.misc.statistic;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class Collector {
    
    public Collector(Context context) {
        
    }
    
    public void setCollectCallback(CollectCallback callback) {
        
    }

    public abstract void collectOriginalData(List<Map<String, Object>> content);

    public abstract Map<String, Object> collectOriginalData(Map<String, Object> content);

    public void executeTaskAsync(String action, Map<String, Object> params) {
    }

    public Map<String, Object> executeTask(String action, Map<String, Object> params) {
        return null;
    }
    
    public void exit() {
        
    }

}
