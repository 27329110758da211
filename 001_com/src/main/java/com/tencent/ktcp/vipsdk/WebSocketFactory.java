/*
 * Creates WebSocket connections for script in the given WebView and keeps only the most recent one
 * in socket, which closeSocket closes. getInstance builds a WebSocket with a random id and starts
 * its connection, returning it, or logs the failure and returns null; the one-argument form uses
 * DRAFT76.
 */
package com.tencent.ktcp.vipsdk;

import android.webkit.WebView;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.net.URI;
import java.util.Random;

public class WebSocketFactory {

	private final static String TAG = "websocket";
	WebView appView;
	WebSocket socket = null;

	public WebSocketFactory(WebView view) {
		this.appView = view;
	}

	private String getRandonUniqueId(){
		Random r = new Random();  
        // nextInt(100) yields 0 to 99, so ids look like WEBSOCKET.42.
        String id = "WEBSOCKET."+r.nextInt(100);
		return id;
	}

	public void closeSocket() {
		if(null != socket){
			socket.close();
		}
	}

	public WebSocket getInstance(String url) {
		return getInstance(url, WebSocket.Draft.DRAFT76);
	}

	public WebSocket getInstance(String url, WebSocket.Draft draft) {
		TVCommonLog.e(TAG, "getInstance.");
		Thread t = null;
		try {
			TVCommonLog.e(TAG, "getInstance.url=" + url);
			socket = new WebSocket(appView, new URI(url), draft, getRandonUniqueId());
			t = socket.connect();

			return socket;
		} catch (Exception e) {
			TVCommonLog.v(TAG, e.toString());
			if (t != null) {
				t.interrupt();
			}
		}
		return null;
	}

}
