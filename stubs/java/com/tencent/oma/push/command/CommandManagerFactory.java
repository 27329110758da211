// Stands in for the push SDK's command channel factory. The push platform that would carry the
// phones' commands to this TV is not here: the channel starts and stops but never connects, so
// nothing arrives.
package com.tencent.oma.push.command;

import android.content.Context;
import android.util.Log;

public class CommandManagerFactory {
    public static CommandManager getInstance() {
        return new CommandManager() {
            @Override
            public void init(Context context, CommandMessageCallback callback) {
            }

            @Override
            public void start() {
                Log.i("CommandManager", "no push platform at " + CommandConfig.getHost() + ":" + CommandConfig.getPort());
            }

            @Override
            public void stop() {
            }

            @Override
            public boolean connected() {
                return false;
            }
        };
    }
}
