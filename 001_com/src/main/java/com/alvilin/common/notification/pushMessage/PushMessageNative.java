/*
 * Loads the native push client library when the class is first used and exposes its calls.
 * initConnect opens a connection and returns a nonzero handle, which the other native methods take
 * as their server argument.
 */
package com.alvilin.common.notification.pushMessage;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.urlparams.UrlParamsModel;
import app.plugin.PluginManager;

import java.io.File;
import java.net.SocketTimeoutException;

public class PushMessageNative {

	private static int maxRetries = 3;

	static {
		// A plugin-provided library is preferred, otherwise the system library PushClient. Any
		// failure falls back to libPushClient.so in the app's lib directory, and a failure there
		// is only printed.
		try {
			File file = PluginManager.getLoadedSoFile(ApplicationInfo.sContext,
					"alvilin_push_client_so");
			if (file != null && file.exists()) {
				System.load(file.getAbsolutePath());
				LogUtil.t("PushMessageNative", "load push server message client so:"
						+ file.getAbsolutePath());
			} else {
				System.loadLibrary("PushClient");
				LogUtil.t("PushMessageNative", "load default lib PushClient so");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// 插件加载失败时，尝试加载应用lib目录下的so，防止闪退
			try {
				File file = new File(ApplicationInfo.sContext.getFilesDir()
						.getParent() + "/lib", "libPushClient.so");
				if (file.exists())
					System.load(file.getAbsolutePath());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static native long pushInit(String url, String uid);

	public static native int sendHeartBeat(long server);

	public static native String recvMessage(long server);

	public static native int replyMessage(long server, String id, long playtime, byte display);

	public static native int free(long server);
	
	public static long initConnect(String uid) throws SocketTimeoutException {
		long server = 0;
		String url = UrlParamsModel.getHttpUrl("push");
		if(null != url && url.startsWith("http://")){
			url = url.substring(7);
		}
		// Makes up to maxRetries (3) attempts, where a 0 handle means failure. If every attempt
		// returns 0, a SocketTimeoutException is thrown.
		for(int i = 0; i < maxRetries; ++i){
			LogUtil.d("PushMessageNative", "init connect to " + url);
			server = pushInit(url, uid);
			LogUtil.d("PushMessageNative", "init connect ok :" + server);
			if(server != 0){
				break;
			}
		}
		if(server == 0){
			throw new SocketTimeoutException();
		}
		return server;
	}
}
