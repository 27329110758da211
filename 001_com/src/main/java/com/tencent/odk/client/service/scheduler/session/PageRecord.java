/*
 * Holds a page name with start and end times. Only the name is read back; SessionManager sets the
 * times.
 */
package com.tencent.odk.client.service.scheduler.session;

public class PageRecord{
	private  String name = "";
	private long startTime = 0;
	private long endTime = 0;
	
	public PageRecord(String name){
		super();
		this.name = name;
	}

	
	public String getName() {
		return name;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
}
