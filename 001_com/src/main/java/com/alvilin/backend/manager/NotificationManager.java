/*
 * Singleton that fans notifications out to registered callbacks and keeps the last Bundle sent for
 * each tag. A new listener is replayed every tag still held, and removing a tag tells all
 * listeners and drops it from that map.
 */
package com.alvilin.backend.manager;

import android.os.Bundle;
import android.os.IInterface;
import android.util.Log;

import com.alvilin.backend.ListenerList;
import com.alvilin.backend.NotificationCallback;

import java.util.HashMap;
import java.util.Map;

public class NotificationManager {
	
	private static NotificationManager sInstance;
	
	private final Map<String, Bundle> lastNotifications = new HashMap<String, Bundle>();
	private final ListenerList callbacks = new ListenerList();

	private NotificationManager(){
		
	}
	
	public static synchronized NotificationManager getInstance(){
		if (sInstance == null) {
			sInstance = new NotificationManager();
		}
		return sInstance;
	}
	
	private final static String TAG = "NotificationManager";

	public void unregisterListener(NotificationCallback callback) {
		callbacks.unregister(callback);
	}

	public void registerListener(NotificationCallback callback) {
		try {
			// Duplicates are not added, but the stored notifications are replayed to the callback
			// even if it was already registered.
			if (!callbacks.contains(callback)) {
				callbacks.register(callback);
			}
			
			if(lastNotifications.size() > 0){
				for(String key : lastNotifications.keySet()){
					Log.v(TAG, "send last notification: " + key);
					callback.onNotificationPosted(key, lastNotifications.get(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove notification from application
	 * @param tag
	 */
	public synchronized void removeNotification(String tag) {
		try {
			// Each listener has its own try, so one failing callback does not stop the rest from
			// being told.
			for (IInterface listener : callbacks.getListeners()) {
				Log.v(TAG, "remove notification: " + tag);
				try {
					((NotificationCallback) listener).onNotificationCancelled(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(lastNotifications.containsKey(tag)){
				lastNotifications.remove(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send notification to application
	 */
	public synchronized void sendNotification(String tag, Bundle extra) {
		try {
			for (IInterface listener : callbacks.getListeners()) {
				Log.v(TAG, "send notification: " + tag);
				try {
					((NotificationCallback) listener).onNotificationPosted(tag, extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stored after delivery, replacing any earlier Bundle under the same tag, so a late
			// listener sees only the newest.
			lastNotifications.put(tag, extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
