// Stands in for the Getui push SDK (not served). There is no push server: initialising is only
// logged, alias and tag requests are logged and refused, and no message or client id is ever
// delivered.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> service) {
        Log.d(TAG, "initialize " + service);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        Log.d(TAG, "intent service " + service);
    }

    /** False: no push server to bind the alias on. */
    public boolean bindAlias(Context context, String alias) {
        Log.d(TAG, "bind alias " + alias + " refused: no push server");
        return false;
    }

    /** The SDK's "not initialised" code (20003): no push server to tag on. */
    public int setTag(Context context, Tag[] tags, String sn) {
        Log.d(TAG, "set " + tags.length + " tags refused: no push server");
        return 20003;
    }

    /** False: no push server to acknowledge to. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
