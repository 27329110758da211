/*
 * Abstract host contract with start, stop and setters for source, name, duration, URL and title,
 * all left to subclasses; the nested Listener is empty.
 */
package com.alvilin.plugincenter.api;

public abstract class PluginHost {

    interface Listener {
    }

    public abstract void start();
    
    public abstract void stop();
    
    public abstract void setSource(String source);
    
    public abstract void setName(String name);
    
    public abstract void setDuration(long duration);
    
    public abstract void setUrl(String url);
    
    public abstract void setTitle(String title);
}
