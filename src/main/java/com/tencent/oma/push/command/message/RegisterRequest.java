/*
 * Builds the register request. create fills a JCE registerRequest with app version, device id,
 * network class, uin, business id and a server address. JcePayloadRequest.toBytes then frames it
 * under command 0xEF01.
 */
package com.tencent.oma.push.command.message;

import android.content.Context;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.oma.push.Utils;
import com.tencent.oma.push.command.CommandConfig;
import com.tencent.oma.push.command.regJce.registerRequest;
import com.tencent.oma.push.util.Objects;

public class RegisterRequest extends JcePayloadRequest {

	private registerRequest jceRegisterPayload;

	public RegisterRequest() {
		super();
		jceRegisterPayload = new registerRequest();
		header.setCmd((short) 0xEF01);
	}

	@Override
	public void writeJcePayload(JceOutputStream jceOutputStream) {
		jceRegisterPayload.writeTo(jceOutputStream);
	}

	/**
	 * serverIp goes into the body as given. The body's app version comes from the Context, while
	 * the header's comes from CommandConfig.
	 */
	public static RegisterRequest create(Context context, String serverIp) {
		RegisterRequest inst = new RegisterRequest();

		inst.jceRegisterPayload.appVer = Utils.getAppVersion(context);
		inst.jceRegisterPayload.guid = CommandConfig.getDeviceId();
		inst.jceRegisterPayload.netState = Utils.getNetworkClass(context);
		inst.jceRegisterPayload.qq = CommandConfig.getUin();
		inst.jceRegisterPayload.bid = CommandConfig.getBid();
		inst.jceRegisterPayload.serverIp = serverIp;

		return inst;
	}

	@Override
	public String toString() {

		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("header", header.toString());
		helper.add("payload", jceRegisterPayload.toString());

		return helper.toString();
	}
}
