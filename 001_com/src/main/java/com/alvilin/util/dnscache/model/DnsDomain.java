/*
 * Plain data record for one resolved domain, with a readable dump for logging.
 */
package com.alvilin.util.dnscache.model;

import com.alvilin.util.dnscache.Tools;

import java.util.ArrayList;

/**
 * 域名解析数据
 */
public class DnsDomain {
	
	public String  domain = ""; 	// 域名
	/**
	 * Milliseconds since the epoch, set by insertDnsCache and compared in whole seconds by
	 * isExpire.
	 */
	public long time = 0; 			// 数据请求时间
	public ArrayList<String> ips = null; // IP数组
	
	@Override
	public String toString() {
		String text = "域名 = " + domain + "域名最后查询时间：" + Tools.getStringDateShort(time) + "\n";
		
		if (ips != null && ips.size() > 0) {
			for (String ip : ips) {
				if (ip != null) {
					text += ("-- " + ip);
				}
			}
		}
		
		return text;
	}
}
