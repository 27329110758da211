/*
 * Resolves a URL's host to a cached IP address and rewrites the URL to use it. A process-wide
 * singleton holds a DnsCacheManager and a DnsManager. getDomainServerIp answers only from the
 * cache; when an entry is missing or past its expiry share, it starts one background lookup per
 * domain on a cached thread pool. The lookup's result goes into the cache for later calls. init
 * stores the application context and resets the singleton; while setDnspodEnable(false) is in
 * effect, every lookup returns null.
 */
package com.alvilin.util.dnscache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alvilin.util.dnscache.cache.DnsCacheManager;
import com.alvilin.util.dnscache.dnsp.DnsConfig;
import com.alvilin.util.dnscache.dnsp.DnsManager;
import com.alvilin.util.dnscache.model.DnsDomain;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class DNSPod {
	private static final String TAG = "DNSPod";
	private static final Object lock = new Object();
	private static DNSPod Instance = null;
	private static Context sContext = null;
	private static boolean isEnable = true;

	public DnsCacheManager dnsCacheManager = null;
	public DnsManager dnsManager = null;
	/**
	 * Holds the domains with a lookup in flight. The task's finally block removes its entry, so a
	 * failed lookup is retried on the next call.
	 */
	private ConcurrentHashMap<String, UpdateTask> mRunningTasks = new ConcurrentHashMap<String, UpdateTask>();
	private ExecutorService mParsePool = Executors.newCachedThreadPool();

	private DNSPod() {
		dnsCacheManager = new DnsCacheManager();
		dnsManager = new DnsManager();
	}
	
	class UpdateTask implements Runnable {
		String domain;

		UpdateTask(String d) {
			domain = d;
		}

		@Override
		public void run() {
			try {
				getDnsDDomainFromDnspod(domain);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mRunningTasks.remove(domain);
			}
		}
	}
	
	private void asyncUpdateIps(String domain) {
		try{
			Tools.log(TAG, "checkUpdates(): domain=" + domain);
			UpdateTask task = mRunningTasks.get(domain);
			if (task == null) {
				task = new UpdateTask(domain);
				mRunningTasks.put(domain, task);
				mParsePool.execute(task);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	// 创建域名的结构
	private static UriInfo createDomainInfo(List<String> ips, String url,
			String host) {
		String dnsIpUrl = null;
		int num = ips.size();
		// One cached IP is picked at random per call. For example, with three IPs each call uses
		// index 0, 1 or 2. The caller guarantees the list is non-empty.
		String ip = ips.get(new Random().nextInt(num));
		dnsIpUrl = Tools.getIpUrl(url, host, ip);
		UriInfo info = new UriInfo(dnsIpUrl, host);
		return info;
	}
	
	public static Context getContext() {
		return sContext;
	}

	private DnsDomain getDnsDDomainFromDnspod(String domain) {
		DnsDomain dnsDomain = dnsManager.requestDns(domain);
		// A failed lookup leaves the cache untouched.
		if (dnsDomain == null) {
			return null;
		}
		return dnsCacheManager.insertDnsCache(dnsDomain);
	}

	private DnsDomain getDnsDomainFromCache(String domain) {
		return dnsCacheManager.getDnsCache(domain);
	}
	
	public static DNSPod getInstance(){
		if (Instance == null){
			synchronized (lock) {
				if (Instance == null) {
					Instance = new DNSPod();
				}
			}
		}
		return Instance;
	}

	public static void init(Context context) {
		if (context == null) {
			throw new RuntimeException(
					"DNSCache Init; context can not be null!!!");
		}
		sContext = context.getApplicationContext();
		DnsConfig.initCfg();
		// Clearing Instance makes the next getInstance build a fresh DNSPod, with new managers,
		// after the config is reloaded.
		Instance = null;
	}

	public static void setDnspodEnable(boolean enable) {
		isEnable = enable;
		Tools.log(TAG, "setDnspodEnable: " + enable);
	}

	public UriInfo getDomainServerIp(String url) {
		String domain = Tools.getHostName(url);
		if (isEnable) {
			// A host that is already an IPv4 address keeps its URL unchanged, with an empty host.
			// The HTTP wrappers treat that as "send no Host header".
			if ((!TextUtils.isEmpty(domain)) && Tools.isIPV4(domain)) {
				return new UriInfo(url, "");
			}
			DnsDomain dnsDomain = getDnsDomainFromCache(domain );
			Tools.log(TAG, "getDomainServerIp: cache >>>> " + dnsDomain);
			// A stale entry is still used below for this call while the refresh runs. Only a
			// domain with no cache entry at all returns null here.
			if (dnsDomain == null
					|| dnsCacheManager.isExpire(dnsDomain,
							DnsCacheManager.ip_overdue_percent)) {
				asyncUpdateIps(domain);
			}

			if (dnsDomain != null
					&& dnsDomain.ips != null
					&& !dnsDomain.ips.isEmpty()) {
				return createDomainInfo(dnsDomain.ips, url, domain);
			}
		} 
		// A null result tells callers to keep the original URL.
		return null;
	}
}
