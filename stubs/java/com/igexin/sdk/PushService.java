// Stands in for the Getui push SDK's service (not served); the app's subclass is what the manifest
// names. Without a push server it offers no binding.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
