// Stands in for the Tencent push SDK's heartbeat reply on the command connection: it carries only
// its header (command 0xEF02) and an empty body.
package com.tencent.oma.push.command.message;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HeartbeatResponse extends CommandMessage {

    public static HeartbeatResponse readFrom(QmfMessageHeader header, ByteBuffer buffer) throws IOException {
        HeartbeatResponse response = new HeartbeatResponse();
        response.header = header;
        return response;
    }
}
