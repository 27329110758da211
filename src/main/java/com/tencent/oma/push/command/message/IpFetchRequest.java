/*
 * Requests the server's IP list. create fills a JCE getIpSetRequest with the business id, device
 * id, uin and current network class. JcePayloadRequest.toBytes then serializes it behind a header
 * that carries command 0xEF04, the IP code.
 */
package com.tencent.oma.push.command.message;

import android.content.Context;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.oma.push.Utils;
import com.tencent.oma.push.command.CommandConfig;
import com.tencent.oma.push.command.ipSetJce.getIpSetRequest;
import com.tencent.oma.push.util.Objects;

public class IpFetchRequest extends JcePayloadRequest {

	private getIpSetRequest getIpSetRequest = new getIpSetRequest();

	public IpFetchRequest() {
		super();
		header.setCmd((short) 0xEF04);
	}

	@Override
	public void writeJcePayload(JceOutputStream jceOutputStream) {
		getIpSetRequest.writeTo(jceOutputStream);
	}

	/**
	 * Reads CommandConfig and the Context's network state at call time; the header already took
	 * its config values in the constructor.
	 */
	public static IpFetchRequest create(Context context) {
		IpFetchRequest inst = new IpFetchRequest();
		inst.getIpSetRequest.bid = CommandConfig.getBid();
		inst.getIpSetRequest.guid = CommandConfig.getDeviceId();
		inst.getIpSetRequest.netState = Utils.getNetworkClass(context);
		inst.getIpSetRequest.qq = CommandConfig.getUin();

		return inst;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("header", header.toString());

		return helper.toString();
	}

}
