// Stand-in for the Letv P2P SDK's LeService (com.letv.pp.service, a vendor library no registry
// serves). It keeps the port and handle of a local streaming service; no P2P engine runs behind it.
package com.letv.pp.service;

import android.content.Context;

import java.io.IOException;

public class LeService {

    /** Port of the local service last started; 0 while none runs. */
    public static long Port = 0;

    private static final String VERSION = "stand-in-1.0";

    private long mHandle = 0;

    public void startService(Context context, int port, String configuration) throws IOException {
        Port = port;
        mHandle = System.identityHashCode(this);
    }

    public long getServicePort() {
        return Port;
    }

    public long getServiceHandle() {
        return mHandle;
    }

    public String getVersionString() {
        return VERSION;
    }

    public void stopService() {
        Port = 0;
        mHandle = 0;
    }
}
