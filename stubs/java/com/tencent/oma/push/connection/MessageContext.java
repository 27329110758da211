// Stands in for the Tencent push SDK's source of what a connection sends: the server address, the
// register request sent on connect, the ack for a pushed message and the heartbeat.
package com.tencent.oma.push.connection;

import com.tencent.oma.push.IMessage;

import java.net.InetSocketAddress;

public interface MessageContext {
    InetSocketAddress getRemoteAddress();

    IMessage getRegisterRequest();

    IMessage getAckResponse(IMessage push);

    IMessage getHeartbeat();
}
