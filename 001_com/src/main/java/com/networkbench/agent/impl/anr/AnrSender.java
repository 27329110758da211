/*
 * Uploads one stored report payload when run on a background thread. The constructor validates its
 * input and builds a DataSender, and run sends the bytes with request parameters tagged ANR or
 * default according to the data type. On a successful response it tells the callback which file
 * succeeded, and for crash data it then reports the crash file through the crash handler. A
 * failure in that step is routed to the callback's onError.
 */
package com.networkbench.agent.impl.anr;

import android.text.TextUtils;

import com.networkbench.agent.impl.Agent;
import com.networkbench.agent.impl.callback.UploadCallback;
import com.networkbench.agent.impl.data.DataType;
import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.transport.DataSender;
import com.networkbench.agent.impl.transport.ReportSender;
import com.networkbench.agent.impl.transport.TransactionReporter;
import com.networkbench.agent.impl.transport.protocol.RequestParams;
import com.networkbench.agent.impl.transport.protocol.UploadType;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.AgentException;
import com.networkbench.agent.impl.util.Util;

public final class AnrSender implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger();
	private String data;
	private String fileName;
	private UploadCallback callback;
	private DataType dataType;
	private ReportSender sender;

	private String params;
	private String crashFile;

	public AnrSender(String data, UploadCallback callback, String fileName,
			String params, DataType dataType, String crashFile)
			throws AgentException {
		// Null data or empty params fail fast with AgentException, so run is never reached without
		// a payload and query parameters.
		if (data == null || TextUtils.isEmpty(params)) {
			throw new AgentException("error param in anrSender");
		}

		this.data = data;
		this.callback = callback;
		this.fileName = fileName;
		this.params = params;
		this.dataType = dataType;
		this.crashFile = crashFile ;
		sender = new DataSender(
				Util.getHost(),
				Agent.getInstance().getDeviceInfo(),
				AgentConfig.getInstance().getAppKey());
	}

	@Override
	public final void run() {
		try {
			int type = UploadType.DEFAULT;
			if (DataType.ANR_DATA == dataType) {
				type = UploadType.ANR;
			}
			// A failed send, or any exception thrown anywhere in run, is swallowed silently, so
			// the callback hears nothing on that path.
			if (sender.send(data.getBytes(),
					RequestParams.build(type, params,
							AgentConfig.getInstance().getToken())).isSuccess()) {
				try {
					this.callback.onSuccess(this.fileName);
					// 逻辑上是堆栈文件上传成功再上报crash
					if (this.dataType == DataType.CRASH_DATA && !TextUtils.isEmpty(this.crashFile)) {
							TransactionReporter.getInstance().getCrashHandler().report(this.crashFile);
					}
				} catch (Throwable ex) {
					this.callback.onError();
				}
			}

		} catch (Throwable th) {
		}
	}
}
