/*
 * Base type for the push channel's command messages. Each one holds a QmfMessageHeader filled from
 * CommandConfig when it is built. Outgoing subclasses override toBytes to produce a frame.
 * deserializeResponse chooses the response class from the header's command code, and each readFrom
 * swaps in the header parsed from the wire.
 */
package com.tencent.oma.push.command.message;

import com.tencent.oma.log.util.Log;
import com.tencent.oma.push.IMessage;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class CommandMessage implements IMessage {

	/**
	 * 所有服务器的响应的opcode
	 */
	public interface OpCode {

		int REGISTER = 0xEF01;
		int HEARTBEAT = 0xEF02;
		int ACK = 0xEF03;
		int IP = 0xEF04;
		int PUSH = 0xEF05;

	}

	protected QmfMessageHeader header = new QmfMessageHeader();

	public CommandMessage() {

		QmfMessageHeader.setWithConfig(header);
	}

	public short getCmd() {
		return header.getCmd();
	}

	public long getSeq() {
		return header.getSeq();
	}

	/**
	 * The base returns null; only subclasses that are sent override this.
	 */
	public byte[] toBytes() {
		return null;
	}

	@Override
	public String toString() {
		return header.toString();
	}

	public static CommandMessage deserializeResponse(QmfMessageHeader header, ByteBuffer buffer) throws IOException {

		CommandMessage msg = null;
		// cmd is a signed short, so 0xEF01 reads back as -4351; masking with 0xFFFF restores 61185
		// so it matches the int constants.
		int opCode = header.getCmd() & 0xFFFF;
		switch (opCode) {
		case OpCode.REGISTER:
			msg = RegisterResponse.readFrom(header, buffer);
			break;
		case OpCode.HEARTBEAT:
			msg = HeartbeatResponse.readFrom(header, buffer);
			break;
		case OpCode.IP:
			msg = IpFetchResponse.readFrom(header, buffer);
			break;
		case OpCode.PUSH:
			msg = CommandPushMessage.readFrom(header, buffer);
			break;
		// Unknown codes, and ACK, which has no case here, return null after logging, so callers
		// must check for null.
		default:
			Log.e("receive unknown response : " + opCode);
		}

		return msg;
	}

}
