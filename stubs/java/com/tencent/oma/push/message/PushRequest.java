// Stands in for the Tencent push SDK's pushed message: a flag byte, the server's sequence number
// and the message text (UTF-8), as the socket connection and the HTTP pull both deliver it.
package com.tencent.oma.push.message;

import java.io.DataOutputStream;
import java.io.IOException;

public class PushRequest extends PushMessage {
    private final byte flag;
    private final int seq;
    private final String pushMsg;

    public PushRequest(byte flag, int seq, String pushMsg) {
        super(PUSH);
        this.flag = flag;
        this.seq = seq;
        this.pushMsg = pushMsg;
    }

    public byte getFlag() {
        return flag;
    }

    public int getSeq() {
        return seq;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    @Override
    protected void writePayload(DataOutputStream out) throws IOException {
        out.writeByte(flag);
        out.writeInt(seq);
        out.write(pushMsg.getBytes(UTF8));
    }

    @Override
    public String toString() {
        return "PushRequest{flag=" + flag + ", seq=" + seq + ", msg=" + pushMsg + '}';
    }
}
