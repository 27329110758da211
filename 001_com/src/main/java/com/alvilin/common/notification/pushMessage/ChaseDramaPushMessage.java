/*
 * Push message for a bookmarked program, with push type 1. Its text is a resource string filled
 * with the bookmark's pageUrl and sortIndex, plus a tail chosen by sourceType. The message type
 * read in the constructor goes into both the notification extras and the statistics map.
 */
package com.alvilin.common.notification.pushMessage;

import android.content.Context;
import android.os.Bundle;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.R;

import java.util.HashMap;

/**
 * 追剧更新push通知
 */
public final class ChaseDramaPushMessage extends PushMessage {

	/** 用于在Push通知中告知Push消息的类型 */
	private final String messageType;

	public ChaseDramaPushMessage(Context context, Bookmark bookmark) {
		super(context, bookmark);
		messageType = context.getResources().getString(R.string.push_msg_type_chase_drama_update);
	}

	@Override
	protected final int getPushType() {
		return 1;
	}

	@Override
	public final String buildContentText() {
		// A sortIndex of 0 or below is formatted as 1, so -2 and 0 both yield 1.
		String text = context.getResources().getString(R.string.push_msg_chase_drama, bookmark.pageUrl, (bookmark.sortIndex > 0 ? bookmark.sortIndex : 1));
		int tailId = 0;
		// Type 3 gets the second tail, 4 and 7 share the third, and 1 and every other value get
		// the first.
		switch (bookmark.sourceType) {
		case 1:
			tailId = R.string.push_msg_chase_drama_tail1;
			break;
		case 3:
			tailId = R.string.push_msg_chase_drama_tail2;
			break;
		case 4:
		case 7:
			tailId = R.string.push_msg_chase_drama_tail3;
			break;
		default:
			tailId = R.string.push_msg_chase_drama_tail1;
			break;
		}
		
		text += context.getResources().getString(tailId);
		return text;
	}

	@Override
	protected final Bundle createExtras() {
		Bundle bundle = createBundle();
		bundle.putString("message_type", messageType);
		return bundle;
	}

	@Override
	public final HashMap<String, Object> toMap() {
		HashMap<String, Object> map = createMap();
		map.put("message_type", messageType);
		return map;
	}
}
