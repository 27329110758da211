/*
 * Builds a record whose JSON body is the event map itself. The session id and event type are taken
 * out of the map and become the row id and the state. A static creation time is shared by all
 * instances. writeRecord keeps intermediate records in "tempdatacustom" and writes the final
 * record to "customdata".
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import android.text.TextUtils;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.plugincenter.misc.statistic.database.StatisticIO;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * CustomRecord
 * 自定义统计，字段直接来自事件，没有固化字段
 */

public class CustomRecord extends RecordEntity {

    private String mId;
    private String mStatId;
    private int mState = STATE_EMPTY;

	private static long sLastCreateTime = 0;
	private static int sLastState = STATE_EMPTY;
	private JSONObject mResult;
    
	public CustomRecord(){
		mResult = new JSONObject();
	}
	
	@Override
	public void parseEvent(Map<String, Object> event) {
		if(event != null){
			try {
				long currTime = SystemUtil.currentTimeMillis();
				// The session id and event type are removed before addFieldToRecord copies the
				// map, so neither appears in the JSON.
				parseSessionId(event);
				parseStatId(event);
				parseState(event);
			    addCreateTime(event, currTime);
				addFieldToRecord(mResult, event);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	private void parseSessionId(Map<String, Object> event) {
		mId = removeStringFromMap(KEY_SESSION_ID, event);
	}
	
	private void parseStatId(Map<String, Object> event) {
		mStatId = optStringFromMap(KEY_STAT_ID, event);
	}
	
	private void parseState(Map<String, Object> event) {
		String eventType = removeStringFromMap(KEY_EVENT_TYPE, event);
		if(TextUtils.isEmpty(eventType)){
			mState = STATE_EMPTY;
		}else if(EVENT_SESSION_END.equalsIgnoreCase(eventType)){
			mState = STATE_END;
		}else{
			mState = STATE_TEMP;
		}
	}

	/**
	 * 事件中没有 time_stamp 时补上创建时间, 并记下当前状态
	 */
	private void addCreateTime(Map<String, Object> event, long currTime) {
		// A time stamp stored as something other than a String, such as a Long, reads as "" and is
		// overwritten.
		String createTime = optStringFromMap(KEY_TIME_STAMP, event);
		if(TextUtils.isEmpty(createTime)) {
			event.put(KEY_TIME_STAMP, getCreateTime(currTime));					
		}
		sLastState = mState;
	}	

	/**
	 * 上一条记录是中间记录时沿用上次的创建时间, 否则使用当前时间
	 */
	private long getCreateTime(long currTime) {
		// A STATE_TEMP event at 1000 stores 1000. The next event at 2000 without a time stamp sees
		// STATE_TEMP and gets 1000. If that event ends the session, the one after it at 3000 gets
		// 3000.
		if(sLastState != STATE_TEMP) {
			sLastCreateTime = currTime;
		}
		LogUtil.i(TAG, "mState is " + mState + " sLastState is " + sLastState
				+ " sLastCreateTime is " + sLastCreateTime);
		return sLastCreateTime;
	}
	
	@Override
	public String record2String() {
		return mResult.toString();
	}

	@Override
	public boolean isValid() {
		return !isEmptyString(mId) && !isEmptyString(mStatId);
	}

	@Override
	public int getState() {
		return mState;
	}
	
	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void writeRecord(StatisticIO dbIO) {
		// STATE_END removes the session's intermediate row before it writes the final one.
		switch (getState()) {
		case STATE_END:
			dbIO.deleteRecord(getId(), "tempdatacustom");
			dbIO.addOrUpdateRecord("customdata", this);
			break;
		case STATE_TEMP:
			dbIO.addOrUpdateRecord("tempdatacustom", this);
			break;
		case STATE_EMPTY:
		default:
			dbIO.addOrUpdateRecord("customdata", this);
			break;
		}
	}
}
