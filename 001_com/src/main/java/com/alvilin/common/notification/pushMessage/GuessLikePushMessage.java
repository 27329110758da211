/*
 * Push message with push type 5 whose text is a resource string filled with the bookmark's
 * pageUrl. shouldShow gates it on dates and flags read from and written to PushMessageSettings.
 * The intent it opens gets one more flag on top of the base intent, and the message type is added
 * to both the extras and the statistics map.
 */
package com.alvilin.common.notification.pushMessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notification.PushMessageSettings;
import com.alvilin.livevideo.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 猜你喜欢push通知
 */
public final class GuessLikePushMessage extends PushMessage {

	/** 用于在Push通知中告知Push消息的类型 */
	private final String messageType;

	public GuessLikePushMessage(Context context, Bookmark bookmark) {
		super(context, bookmark);
		messageType = context.getResources().getString(R.string.push_msg_type_guess_you_like);
	}

	@Override
	protected final String buildContentText() {
		return context.getResources().getString(R.string.push_msg_guess_you_like, bookmark.pageUrl);
	}

	@Override
	protected final boolean shouldShow(){
		Calendar now = PushMessageSettings.now();
		
		Long firstResumeDate = PushMessageSettings.getFirstResumeDate();
		if(firstResumeDate == null){
			return false;//没有第一次点亮时间时不发
		}
		
		Calendar firstResumeCalendar = Calendar.getInstance();
		firstResumeCalendar.setTimeInMillis(firstResumeDate);
		// Rejects only when neither the year nor the day of year is past the first-resume values.
		// With a first resume on day 40 of a year, day 40 of that year is rejected while day 41
		// passes.
		if(now.get(Calendar.YEAR) <= firstResumeCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) <= firstResumeCalendar.get(Calendar.DAY_OF_YEAR)){
			LogUtil.d("PushMessageGuessLike", "ignore the first day guess like push message");
			return false; //规则：点亮当天不发
		}
		
		if(PushMessageSettings.isGuessLikeBlocked()){
			LogUtil.v("PushMessageGuessLike", "guess like push message should check forbid day gap!");
			Long recordDate = PushMessageSettings.getCalendarDate();
			//如果recordDate为空，用点亮时间代替
			if(recordDate == null){
				recordDate = firstResumeDate;
			}
			
			//比较间隔，发吗？
			long gapDays = (now.getTimeInMillis() - recordDate)/(24*60*60*1000);//多少天
			if(gapDays < PushMessageSettings.getGuessLikeForbidDays()){
				LogUtil.d("PushMessageGuessLike", "guess like record day is too near today");
				return false; //如果离记录的时间太近（单位：天）就不发了
			}else{
				//保存push时间
				PushMessageSettings.saveCalendarDate(now.getTimeInMillis());
				LogUtil.d("PushMessageGuessLike", "guess like allowed.record day is far from today");
				return true;
			}
		}else if(PushMessageSettings.isGuessLikeAllowed()){
			return true; //默认允许
		}else{
			// When neither blocked nor allowed, this marks guess-like as blocked and still shows
			// this push. No calendar date is saved here, so a later gap check starts from the
			// first-resume date.
			LogUtil.d("PushMessageGuessLike", "guess like push message now set blocked!");
			PushMessageSettings.blockGuessLike();
			return true; //默认允许
		}
	}
	
	@Override
	protected final Intent createIntent(){
		Intent intent = super.createIntent();
		intent.putExtra("intent.extra.triggered_by_push_msg_guess_like", true);
		return intent;
	}
	
	@Override
	protected final int getPushType() {
		return 5;
	}
	
	@Override
	public final Bundle createExtras() {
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
