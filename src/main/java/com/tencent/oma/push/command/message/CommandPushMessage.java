/*
 * Wraps a server push: keeps the parsed header and exposes the received bytes as its payload.
 */
package com.tencent.oma.push.command.message;

import com.tencent.oma.push.util.Objects;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CommandPushMessage extends CommandMessage {

	private byte[] payload;

	public byte[] payload() {
		return payload;
	}

	public static CommandPushMessage readFrom(QmfMessageHeader header, ByteBuffer buffer) throws IOException {

		CommandPushMessage push = new CommandPushMessage();
		// array() returns the buffer's whole backing array, shared rather than copied, whatever
		// the buffer's position and limit.
		push.payload = buffer.array();
		push.header = header;

		return push;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("header=", this.header.toString());
		// Decodes with the platform default charset.
		helper.add("payload", new String(payload));
		return helper.toString();
	}
}
