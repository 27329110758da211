// Stands in for the Tencent push SDK's heartbeat of the plain socket connection (no payload; one
// shared instance).
package com.tencent.oma.push.message;

import java.io.DataOutputStream;

public class HeartbeatRequest extends PushMessage {
    private static final HeartbeatRequest INSTANCE = new HeartbeatRequest();

    private HeartbeatRequest() {
        super(HEARTBEAT);
    }

    public static HeartbeatRequest getInstance() {
        return INSTANCE;
    }

    @Override
    protected void writePayload(DataOutputStream out) {
    }
}
