/*
 * Holds one pushed message text with its arrival time, a received-or-notified state and a count of
 * display attempts; it is serializable so the store can save whole sets of records.
 */
package com.tencent.oma.push.notify;

import com.tencent.oma.push.util.Objects;

import java.io.Serializable;

public class MessageRecord implements Serializable, Comparable<MessageRecord> {
	/**
	 * State is 1 when received and 2 when notified; setNotified overwrites the field.
	 */
	private static final int MSG_RECEIVED_STATE = 1;
	private static final int MSG_NOTIFIED_STATE = 1 << 1;

	private static final long serialVersionUID = -7290590243887154255L;
	private String msg;
	private long time;
	private int state;
	private int tryTimes;

	public MessageRecord(String msg) {
		this.msg = msg;
		this.time = System.currentTimeMillis();
		this.state = MSG_RECEIVED_STATE;
		this.tryTimes = 0;
	}

	public MessageRecord(String msg, long time, int state, int tryTimes) {
		this.msg = msg;
		this.time = time;
		this.state = state;
		this.tryTimes = tryTimes;
	}

	public void setNotified() {
		this.state = MSG_NOTIFIED_STATE;
	}

	public void incAttempt() {
		this.tryTimes++;
	}

	public boolean isNotified() {
		return this.state == MSG_NOTIFIED_STATE;
	}

	public String getMsg() {
		return this.msg;
	}

	public long getTime() {
		return this.time;
	}
	
	public int getAttemptTimes() {
		return this.tryTimes;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("msg", msg);
		helper.add("time", time);
		helper.add("state", state == MSG_RECEIVED_STATE ? "MSG_RECEIVED_STATE" : MSG_NOTIFIED_STATE);
		helper.add("try-times", tryTimes);
		return helper.toString();
	}

	/**
	 * Equality rests on the text alone: records with equal msg are equal whatever their time,
	 * state or attempts, which lets the store find or replace a record by text.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj != null && obj instanceof MessageRecord) {
			MessageRecord item = (MessageRecord) obj;
			same = this.msg.equals(item.msg);
		}
		return same;
	}
	
	@Override
	public int hashCode() {
		return this.msg.hashCode();
	}

	/**
	 * Orders by msg text, so a TreeSet of records is sorted by text, not time; a null rhs or rhs
	 * text gives -1, and a null own text gives 1.
	 */
	@Override
	public int compareTo(MessageRecord rhs) {
		int ret = -1;
		if (rhs != null && rhs.msg != null) {
			ret = this.msg == null ? 1 : this.msg.compareTo(rhs.msg);
		}
		return ret;
	}
}
