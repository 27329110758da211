/*
 * Abstract callback through which plugin loading reports when it starts, a size for progress, an
 * error or its finish, and when a plugin key is ready, updated or removed.
 */
package com.alvilin.plugincenter.cloud;

public abstract class PluginLoadCallback {
    public abstract void onLoadStart();
    public abstract void onProgress(long size);
    public abstract void onLoadError(String error);
    public abstract void onLoadFinish();
    public abstract void onPluginReady(String key);
    public abstract void onPluginUpdated(String key);
    public abstract void onPluginRemoved(String key);
    interface Tag{

    }
}
