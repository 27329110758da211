// Stands in for the Tencent push SDK's messages of the plain socket connection (framed as
// MessageHeader says). Commands: heartbeat 257 (reply 258), push 513 (ack 514), register 1792
// (reply 1793). deserializeResponse makes the message a server sends from its header and payload
// (ETX taken off), or gives null for a command it does not know.
package com.tencent.oma.push.message;

import com.tencent.oma.push.IMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class PushMessage implements IMessage {
    public static final short HEARTBEAT = 257;
    public static final short HEARTBEAT_RESPONSE = 258;
    public static final short PUSH = 513;
    public static final short PUSH_ACK = 514;
    public static final short REGISTER = 1792;
    public static final short REGISTER_RESPONSE = 1793;

    static final Charset UTF8 = Charset.forName("UTF-8");

    private final short command;

    protected PushMessage(short command) {
        this.command = command;
    }

    public short getCommand() {
        return command;
    }

    /** The bytes between header and ETX. */
    protected abstract void writePayload(DataOutputStream out) throws IOException;

    @Override
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            writePayload(new DataOutputStream(payload));
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frame);
            out.writeByte(2);
            new MessageHeader(1 + MessageHeader.SIZE + payload.size() + 1, command).writeTo(out);
            payload.writeTo(out);
            out.writeByte(3);
            out.flush();
            return frame.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PushMessage deserializeResponse(MessageHeader header, ByteBuffer payload) throws IOException {
        switch (header.getCommand()) {
            case HEARTBEAT_RESPONSE:
                return new HeartbeatResponse();
            case REGISTER_RESPONSE:
                return new RegisterResponseEx(payload.get());
            case PUSH: {
                byte flag = payload.get();
                int seq = payload.getInt();
                byte[] msg = new byte[payload.remaining()];
                payload.get(msg);
                return new PushRequest(flag, seq, new String(msg, UTF8));
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{command=" + command + '}';
    }
}
