/*
 * Builds the keep-alive frame, which is only the header followed by the end mark, with no body.
 */
package com.tencent.oma.push.command.message;

import com.tencent.oma.push.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HeartbeatRequest extends CommandMessage {

	public HeartbeatRequest() {
		this.header.setCmd((short) 0xEF02);
		// 89 header bytes plus one end-mark byte gives a fixed frame length of 90.
		this.header.setLen(QmfMessageHeader.HEADER_LENGTH + 1);
	}

	@Override
	public byte[] toBytes() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		byte[] out = null;

		try {
			header.sink(dos);
			dos.writeByte(QmfMessageHeader.EOF_MARK);
			dos.flush();
			out = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
			}
		}

		return out;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("header", header.toString());
		return helper.toString();
	}
}
