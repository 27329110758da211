// Stands in for the Tencent push SDK's ack of a pushed message: its sequence number.
package com.tencent.oma.push.message;

import java.io.DataOutputStream;
import java.io.IOException;

public class PushAckResponse extends PushMessage {
    private final int seq;

    public PushAckResponse(int seq) {
        super(PUSH_ACK);
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    protected void writePayload(DataOutputStream out) throws IOException {
        out.writeInt(seq);
    }

    @Override
    public String toString() {
        return "PushAckResponse{seq=" + seq + '}';
    }
}
