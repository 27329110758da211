// Stands in for the Tencent push SDK's frame header of the plain socket connection (the SDK's own
// layout is not in this tree). A frame is STX (2), this 6-byte header, the payload and ETX (3); the
// header holds, big-endian, the frame's whole length (unsigned short, STX and ETX included), the
// command (short) and a reserved short (0).
package com.tencent.oma.push.message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MessageHeader {
    public static final int SIZE = 6;

    private final int length;
    private final short command;

    public MessageHeader(int length, short command) {
        this.length = length;
        this.command = command;
    }

    /** Reads the 6 header bytes that follow STX. */
    public static MessageHeader fromBytes(ByteBuffer buffer) {
        int length = buffer.getShort() & 0xFFFF;
        short command = buffer.getShort();
        buffer.getShort();
        return new MessageHeader(length, command);
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(length);
        out.writeShort(command);
        out.writeShort(0);
    }

    public int getLength() {
        return length;
    }

    public short getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "MessageHeader{length=" + length + ", command=" + command + '}';
    }
}
