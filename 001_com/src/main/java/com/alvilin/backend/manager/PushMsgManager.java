/*
 * Keeps one process-wide list of push-message callbacks in a RemoteCallbackList, which can hold
 * callbacks passed in from other processes. The single instance is built by the holder class the
 * first time getInstance is called.
 */
package com.alvilin.backend.manager;

import android.os.RemoteCallbackList;

import com.alvilin.backend.XGPushMsgCallback;
import com.alvilin.base.util.LogUtil;

public class PushMsgManager {

	/**
	 * RemoteCallbackList keys entries by the callback's binder, so registering the same callback
	 * twice keeps one entry.
	 */
	private RemoteCallbackList<XGPushMsgCallback> receivers = new RemoteCallbackList<XGPushMsgCallback>();
	
	private PushMsgManager() {}
	
	public static PushMsgManager getInstance() {
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder {
		static final PushMsgManager instance = new PushMsgManager();
	}
	
	public void unregisterReceiver(XGPushMsgCallback callback) {
		LogUtil.d("XGPushMsgManager", "un register receiver:" + callback.hashCode());
		receivers.unregister(callback);
	}

	public void registerReceiver(XGPushMsgCallback callback) {
		LogUtil.d("XGPushMsgManager", "register receiver:" + callback.hashCode());
		receivers.register(callback);
	}
}
