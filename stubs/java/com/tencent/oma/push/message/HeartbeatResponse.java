// Stands in for the Tencent push SDK's heartbeat reply of the plain socket connection (no
// payload).
package com.tencent.oma.push.message;

import java.io.DataOutputStream;

public class HeartbeatResponse extends PushMessage {
    public HeartbeatResponse() {
        super(HEARTBEAT_RESPONSE);
    }

    @Override
    protected void writePayload(DataOutputStream out) {
    }
}
