/*
 * Decodes the register reply: readFrom parses the body into a JCE registerResponse and takes the
 * header parsed by the caller, and getCode exposes the server's result code.
 */
package com.tencent.oma.push.command.message;

import com.qq.taf.jce.JceInputStream;
import com.tencent.oma.push.command.regJce.registerResponse;
import com.tencent.oma.push.util.Objects;

import java.io.IOException;
import java.nio.ByteBuffer;

public class RegisterResponse extends CommandMessage {

	private registerResponse jceResponse = new registerResponse();

	public int getCode() {
		return jceResponse.getRet_code();
	}

	public static RegisterResponse readFrom(QmfMessageHeader header, ByteBuffer buffer) throws IOException {
		JceInputStream jceInputStream = new JceInputStream(buffer);
		RegisterResponse response = new RegisterResponse();
		response.jceResponse.readFrom(jceInputStream);
		// The constructor's config-filled header is discarded, so getCmd and getSeq report what
		// the server sent.
		response.header = header;

		return response;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("code", jceResponse.getRet_code());
		helper.add("header", header.toString());

		return helper.toString();
	}

}
