/*
 * Holds one process's remote backend and plugin interfaces, filled and cleared by
 * BackendConnection and PluginConnection, which share its fields and listener list.
 * AlvilinApplication.onCreate calls startServices and bindServices. Listeners hear of connections
 * with id 1 for the backend and id 2 for the plugin.
 */
package com.alvilin.common.application;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.IBackendService;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelper {
    IBackendService backend;
    private ServiceConnection backendConnection = new BackendConnection(this);
    final Context context;
    IPluginService plugin;
    ServiceConnection pluginConnection = new PluginConnection(this);

    /**
     * The list allows duplicates, so a listener added twice is called twice.
     */
    final List<ServiceConnectionListener> listeners = new ArrayList<ServiceConnectionListener>();

    ServiceHelper(Context context) {
        this.context = context;
    }

    public IBackendService getBackend() {
        return this.backend;
    }

    public IPluginService getPlugin() {
        return this.plugin;
    }

    void startServices() {
        this.context.startService(new Intent(this.context, BackendService.class));
        this.context.startService(new Intent(this.context, PluginService.class));
    }

    public void removeListener(ServiceConnectionListener listener) {
        if (!this.listeners.isEmpty())
            this.listeners.remove(listener);
    }

    /**
     * Context.BIND_AUTO_CREATE makes binding create a service that is not running.
     */
    void bindServices() {
        this.context.bindService(new Intent(this.context, BackendService.class), this.backendConnection, Context.BIND_AUTO_CREATE);
        this.context.bindService(new Intent(this.context, PluginService.class), this.pluginConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A listener added after a service is already bound is told at once with the same ids, so it
     * misses no connection made before it registered.
     */
    public void addListener(ServiceConnectionListener listener) {
        this.listeners.add(listener);
        if (this.backend != null)
            listener.onServiceConnected(1, this.backend);
        if (this.plugin != null) {
            listener.onServiceConnected(2, this.plugin);
        }
    }
}
