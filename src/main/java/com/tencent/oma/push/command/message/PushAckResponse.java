/*
 * Acknowledges a received push by message id, sent as a JCE ackReq body under command 0xEF03.
 */
package com.tencent.oma.push.command.message;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.oma.push.command.ackJce.ackReq;
import com.tencent.oma.push.util.Objects;

public class PushAckResponse extends JcePayloadRequest {

	private ackReq ackReq = new ackReq();

	public PushAckResponse(long id) {
		super();
		// The same id goes into both the header sequence number and the ackReq body.
		header.setSeq(id);
		header.setCmd((short) 0xEF03);
		ackReq.setMsgid(id);

	}

	@Override
	public void writeJcePayload(JceOutputStream jceOutputStream) {
		ackReq.writeTo(jceOutputStream);
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("header", header.toString());
		helper.add("payload", ackReq.toString());

		return helper.toString();
	}
}
