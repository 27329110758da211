/*
 * Shared framing for requests with a JCE body. Subclasses write their struct in writeJcePayload.
 * toBytes serializes the body first so the header length can include it, then writes header, body
 * and end mark.
 */
package com.tencent.oma.push.command.message;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.oma.log.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class JcePayloadRequest extends CommandMessage {

	public abstract void writeJcePayload(JceOutputStream jceOutputStream);

	@Override
	public byte[] toBytes() {
		JceOutputStream jceOutputStream = new JceOutputStream();
		writeJcePayload(jceOutputStream);
		byte[] bodyBytes = jceOutputStream.toByteArray();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		// Total frame length, e.g. a 20-byte body gives 89 + 20 + 1 = 110; it must be set before
		// sink writes the header.
		header.setLen(QmfMessageHeader.HEADER_LENGTH + bodyBytes.length + 1);

		byte[] out = null;

		try {
			header.sink(dos);
			dos.write(bodyBytes);
			dos.writeByte(QmfMessageHeader.EOF_MARK);
			dos.flush();
			out = bos.toByteArray();
		} catch (IOException e) {
			// A write failure is logged and null is returned.
			Log.e(e.toString());
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
			}
		}

		return out;
	}
}
