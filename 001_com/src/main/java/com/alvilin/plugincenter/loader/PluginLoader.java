/*
 * Lazily created singleton holding a binder stub that, when the plugin service reports an update,
 * records the update and sets SystemUtil's process-kill flag.
 */
package com.alvilin.plugincenter.loader;

import android.os.RemoteException;
import android.util.Log;

import com.alvilin.common.util.SystemUtil;
import com.alvilin.pluginservice.IPluginUpdateListener;

public class PluginLoader {
    
    private static final String TAG = "DLPluginLoader";

    private static PluginLoader instance = null;

    private boolean pluginUpdated = false;

    private PluginLoader() {
    }

    /**
     * Double-checked locking creates the single instance on first use and skips the lock on later
     * calls.
     */
    public static PluginLoader getInstance() {
        if(instance == null) {
            synchronized (PluginLoader.class) {
                if(instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }
    
    /**
     * The stub is created along with the singleton and handed to the plugin service through
     * getUpdateListener.
     */
    private IPluginUpdateListener.Stub updateListener = new IPluginUpdateListener.Stub() {
        @Override
        public void onPluginUpdate() throws RemoteException {
            Log.d(TAG, "onPluginUpdate~~~~~~~~~~~~~~~");
            pluginUpdated = true;
            
            SystemUtil.sNeedKillProcess = true;
        }
    };

    public final IPluginUpdateListener.Stub getUpdateListener() {
        return updateListener;
    }
}
