// Stands in for the push SDK's command channel as the projection receiver uses it: started and
// stopped, and handing each pushed frame to its callback.
package com.tencent.oma.push.command;

import android.content.Context;

public interface CommandManager {
    interface CommandMessageCallback {
        void onMessage(byte[] bytes);
    }

    void init(Context context, CommandMessageCallback callback);

    void start();

    void stop();

    boolean connected();
}
