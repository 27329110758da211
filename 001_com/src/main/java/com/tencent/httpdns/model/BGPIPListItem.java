/*
 * Plain holder for a flag, an IP list and its last update time, with toString giving a readable
 * one-line summary.
 */
package com.tencent.httpdns.model;

import java.util.List;

public class BGPIPListItem {

    public int mFlag = 1;
    public List<String> mIPlist;
    public long mLastUpdateTime = 0;
    
    @Override
    public String toString() {
    		StringBuilder sb = new StringBuilder();
		return sb
				.append("{")
				.append("flag: ")
				.append(this.mFlag)
				.append(", lastUpdateTime: ")
				.append(this.mLastUpdateTime)
				.append(", ipList: " + this.mIPlist)
				.append("}")
				.toString();
    }
}
