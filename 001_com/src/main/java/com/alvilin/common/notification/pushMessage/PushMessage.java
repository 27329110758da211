/*
 * Base class for a push notification about one Bookmark. Subclasses supply the text, push type,
 * extras and statistics map, and show() runs the shared path: check the type, ask shouldShow,
 * build the notification with the intent from createIntent, and post it with the push type as its
 * ID. The session ID fixed at construction goes, with the device ID and delivery counters, into
 * every bundle from createBundle and every map from createMap, tying the extras to the statistics
 * record.
 */
package com.alvilin.common.notification.pushMessage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alvilin.base.R;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.PlayLoadActivity;

import java.util.HashMap;

/**
 * 发送push通知的基类
 */
public abstract class PushMessage {

	/** 待播放节目 */
	protected final Bookmark bookmark;

	/** 上下文 */
	protected Context context;

	/** 通知管理器 */
	protected NotificationManager notificationManager;

	/** 通知构造器 */
	protected NotificationCompat.Builder builder;

	/** push session ID */
	protected String sessionId;
	
	public PushMessage(Context context, Bookmark bookmark) throws IllegalArgumentException {
		// 初始化参数
		if (context == null || bookmark == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.bookmark = bookmark;
		// The session ID is the bookmark key followed by the current time in milliseconds, and it
		// stays fixed for this instance.
		sessionId = this.bookmark.key + SystemUtil.currentTimeMillis(); 
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/** 
	 * 获取Push消息的播放显示文本内容，子类必须重写
	 * @return Push消息的播放显示文本内容
	 */
	protected abstract String buildContentText();
	
	/**
	 * 是否需要显示该push消息
	 * @return true:显示;false:不显示;
	 */
	protected boolean shouldShow(){
		return true;
	}
	
	/**
	 * 显示push消息
	 * @return 是否已显示
	 */
	public final boolean show() throws RuntimeException {
		// A subclass returning 0 is rejected before anything is built, because the type is reused
		// as the request code and the notification ID.
		if (getPushType() == 0) {
			throw new RuntimeException("push msg Type is not set correctly");
		}
		if (!shouldShow()) {
			return false;
		}
		
		// 构建一个基本的通知
		builder = new NotificationCompat.Builder(context)
				.setSmallIcon(com.alvilin.livevideo.R.drawable.default_user_icon)
				.setContentTitle(
						context.getResources().getString(R.string.app_name))
				.setContentText(buildContentText()).setDefaults(0xFFFFFFFF)
				.setAutoCancel(true);

		// The defaults above have all bits set, which enables every default effect. The push type
		// is the request code here and the notification ID below, so a newer message of the same
		// type replaces the shown one, and FLAG_UPDATE_CURRENT updates the pending intent's
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, getPushType(),
				createIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		// 以消息类型作为通知ID
		notificationManager.notify(getPushType(), builder.build());
		return true;
	}
	
	/**
	 * 构建该条PushIntent 
	 * @return Push消息Intent
	 */
	protected Intent createIntent() {
		// When ProgramUtil returns null, a PlayLoadActivity intent is built by hand with the
		// program key, source type and pinned flag.
		Intent intent = ProgramUtil.getIntentForOpenProgramInfoActivity(context, bookmark.sourceType, bookmark.key, 
		bookmark.title, bookmark.pageUrl, bookmark.locked);

		if (intent == null) {
			intent = new Intent(context, PlayLoadActivity.class);
			intent.putExtra("intent.extra.PROGRAM_ID", bookmark.key);
			intent.putExtra("intent.extra.CATEGORY_ID", bookmark.sourceType);
			intent.putExtra("intent.extra.is_show_fav", 0);
			intent.putExtra("intent.extra.triggered_by_push_msg_notify", true);
			intent.putExtra("intent.extra.is_fav", bookmark.pinned);
			intent.putExtras(createExtras()); 
		} else {
			// Both branches mark the intent as push-triggered and merge the subclass extras, but
			// only this branch sets created_type to 3.
			intent.putExtra("intent.extra.triggered_by_push_msg_notify", true);
			intent.putExtra("created_type", 3);
			intent.putExtras(createExtras());
		}
		return intent;
	}
	
	/**
	 * 获取该条Push消息的类型ID
	 * @return type ID
	 */
	protected abstract int getPushType();

	/**
	 * get the extras of the current push message
	 * @return the extras
	 */
	protected abstract Bundle createExtras();
	
	/**
	 * 创建该条Push消息的extras，extras内包含的内容如下：<br/>
	 * <li>session_id - push消息会话标识</li>
	 * <li>device_id - 设备标识</li>
	 * <li>session_type - 固定为message</li>
	 * <li>if_arrive - 固定为1</li>
	 * <li>if_click - 固定为0</li>
	 * <li>if_play - 固定为0</li>
	 * <li>time_stamp - 创建extras的时间</li>
	 * @return push消息extra Bundle
	 */
	public final Bundle createBundle() {
		Bundle extras = new Bundle();
		extras.putString("session_id", sessionId);
		extras.putString("device_id", AccountApi.getCachedDeviceId(this.context));
		extras.putString("session_type", "message");
		extras.putInt("if_arrive", 1);
		extras.putInt("if_click", 0);
		extras.putInt("if_play", 0);
		// The time stamp is taken on each call, unlike the session ID.
		extras.putLong("time_stamp", SystemUtil.currentTimeMillis());
		return extras;
	}
	
	/**
	 * 创建需要统计的数据
	 * @return push msg map
	 */
	public final HashMap<String, Object> createMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("session_id", sessionId);
		map.put("device_id", AccountApi.getCachedDeviceId(this.context));
		map.put("session_type", "message");
		map.put("if_arrive", 1);
		map.put("if_click", 0);
		map.put("if_play", 0);
		map.put("time_stamp", SystemUtil.currentTimeMillis());
		return map;
	}
	
	/** 
	 * 将Push消息内容转换成一个Map结构
	 * @return Push消息内容Map结构
	 */
	public abstract HashMap<String, Object> toMap();
}
