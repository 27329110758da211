/*
 * Holds one VIP record's id, status flags and start and end times.
 */
package com.tencent.ktcp.vipsdk;

public class OttVipInfo {
	public int vipBid;		
	public int isVip;
	public int isLost;
	public long startTime;
	public long endTime;

	public OttVipInfo(){
		this.vipBid = 0;
		this.isLost = 0;
	}
}
