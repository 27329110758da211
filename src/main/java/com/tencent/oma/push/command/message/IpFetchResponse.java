/*
 * Decodes the server's IP list reply. readFrom parses a JCE getIpSetResponse from the body buffer
 * and adopts the header parsed by the caller; the getters expose the result code and the
 * addresses.
 */
package com.tencent.oma.push.command.message;

import com.qq.taf.jce.JceInputStream;
import com.tencent.oma.push.command.ipSetJce.getIpSetResponse;
import com.tencent.oma.push.util.Objects;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class IpFetchResponse extends CommandMessage {

	private getIpSetResponse jceResponse = new getIpSetResponse();

	public int getCode() {
		return jceResponse.getRet_code();
	}

	public List<String> getIps() {
		return jceResponse.getIps();
	}

	public static IpFetchResponse readFrom(QmfMessageHeader header, ByteBuffer buffer) throws IOException {
		JceInputStream jceInputStream = new JceInputStream(buffer);
		IpFetchResponse response = new IpFetchResponse();
		response.jceResponse.readFrom(jceInputStream);
		// Replacing the constructor's config-filled header means getCmd and getSeq report what the
		// server sent.
		response.header = header;

		return response;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// One literal "ip" token is appended per address, so three addresses print as "ip,ip,ip":
		// the count shows, the addresses do not.
		for (String s : jceResponse.getIps()) {
			sb.append("ip");
			sb.append(",");
		}
		// Drops the trailing comma; an empty list leaves an empty string.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("code", jceResponse.getRet_code());
		helper.add("ip", sb.toString());
		helper.add("header", header.toString());

		return helper.toString();
	}

}
