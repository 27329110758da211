/*
 * Keeps resolved domains in a memory map keyed by domain name, each stamped with its insertion
 * time. insertDnsCache stamps and stores a result. getDnsCache returns the result until it is
 * older than the fixed lifetime, then removes it and returns null. The isExpire overload with a
 * percent lets callers test an earlier point in that lifetime.
 */
package com.alvilin.util.dnscache.cache;

import android.annotation.SuppressLint;

import com.alvilin.util.dnscache.Tools;
import com.alvilin.util.dnscache.model.DnsDomain;

import java.util.concurrent.ConcurrentHashMap;

public class DnsCacheManager {
	private static final String TAG = "DnsCacheManager";

	/**
	 * 设置IP地址过期的百分比 --- 过期百分比之后会重新领取
	 */
	public static int ip_overdue_percent = 75;

	@SuppressLint("NewApi")
	private ConcurrentHashMap<String, DnsDomain> mDomainCaches;
	private final int INIT_SIZE = 8; // 初始化缓存数量
	private final int MAX_CACHE_SIZE = 32; // 缓存池最大数量
	/**
	 * 缓存域名解析对象时间 --- 秒
	 */
	private static final long CACHE_DURATION = 600;

	public DnsCacheManager() {
		mDomainCaches = new ConcurrentHashMap<String, DnsDomain>(INIT_SIZE, MAX_CACHE_SIZE);
	}

	/**
	 * 缓存到内存池
	 * @param domain
	 */
	private void addMemoryCache(final DnsDomain domain) {
		// Results with no addresses are never stored, so a later lookup for that domain misses. A
		// newer result replaces an older one under the same domain key.
		if (domain == null || domain.ips == null || domain.ips.isEmpty()) {
			return;
		}
		Tools.log(TAG, "addMemoryCache(): url=" + domain.domain + " model=" + domain);
		mDomainCaches.put(domain.domain, domain);
	}
	
	/**
	 * 依据时间判断域名解析对象是否过期 --- 根据百分之百判断
	 * 
	 * @param model
	 * @return true:过期, false:未过期
	 */
	private boolean isExpire(final DnsDomain model) {
		return isExpire(model, 100);
	}
	
	/**
	 * 清理内存池
	 */
	public void clearMemoryCache() {
		mDomainCaches.clear();
	}
	
	/**
	 * 从缓存中获得地址解析信息
	 * 
	 * @param url --- 域名
	 * @return null 没有缓存
	 */
	public DnsDomain getDnsCache(final String url) {
		// ConcurrentHashMap rejects a null key, so a null url throws here instead of returning
		// null.
		DnsDomain model = mDomainCaches.get(url);
		
		// 过期了
		if (model != null && isExpire(model)) {
			// 清理缓存并置空
			mDomainCaches.remove(url);
			model = null;
		}
		
		return model;
	}

	/**
	 * 插入新的缓存
	 * @param domain
	 * @return 传入的域名解析对象
	 */
	public DnsDomain insertDnsCache(final DnsDomain domain) {
		// The time is stamped even when the result has no addresses and is not cached. A null
		// domain throws here.
		domain.time = System.currentTimeMillis();
		
		// 加入内存缓存
		addMemoryCache(domain);
		
		return domain;
	}
	
	/**
	 * 依据时间和百分比判断域名解析对象是否过期
	 * 
	 * @param model
	 * @param percent --- 比如百分之50
	 * 
	 * @return true:过期，false:未过期
	 */
	public boolean isExpire(final DnsDomain model, final int percent) {
		// Both times are truncated to whole seconds first. With the 600-second lifetime, percent
		// 100 gives a 600-second limit and percent 75 gives 450, so an entry 451 seconds old is
		// expired at 75 but not at 100.
		long queryTime = model.time / 1000;
		long newTime = System.currentTimeMillis() / 1000;
		Tools.log(TAG, "isExpire(): newTime=" + newTime + " queryTime=" + queryTime + " ttl=" + CACHE_DURATION + " percent=" + percent);
		
		return (newTime - queryTime) > (CACHE_DURATION * percent / 100);
	}
}
