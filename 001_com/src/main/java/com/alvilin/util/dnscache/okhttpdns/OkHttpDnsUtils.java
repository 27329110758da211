/*
 * Builds either a J or a J.a_2. When DNSPod.getDnspodEnable() is true, it carries an x whose
 * lookup asks DNSPod for a host's addresses and falls back to x.a_5.lookup when none resolve. Both
 * public methods build the same resolver: one finishes with builder.a() and the other returns the
 * builder. Every resolver shares one static fallback counter.
 */
package com.alvilin.util.dnscache.okhttpdns;

import android.util.Log;

import c.J;
import c.x;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.util.dnscache.DNSPod;
import com.alvilin.util.dnscache.UriInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class OkHttpDnsUtils {
	private static int sErrorTimes = 0;
	private static final int MAX_ERROR_TIMES = 20;

	/**
	 * The limit is checked before incrementing, so the twentieth counted fallback only brings the
	 * count to 20 and the next call calls setVideoDnsControlConfig(1). Fallbacks while offline are
	 * not counted.
	 */
	private static void checkErrorTimes() {
		if (sErrorTimes >= MAX_ERROR_TIMES) {
			AppSetting.setVideoDnsControlConfig(1);
			sErrorTimes = MAX_ERROR_TIMES;
			Log.e("DNSPOD", "DnsPod error~,so close dnspod");
		}
		if (SystemUtil.isNetworkConnected(DNSPod.getContext())) {
			Log.e("DNSPOD", "DnsPod error~~");
			sErrorTimes++;
		}
	}

	public static J newOkHttpDnsClient() {
		if (DNSPod.getDnspodEnable()) {
			J.a_2 builder = new J.a_2();
			x hostResolver = new x() {
				@Override
				public List<InetAddress> lookup(String hostname)
						throws UnknownHostException {
					List<UriInfo> uriInfos = DNSPod.getInstance()
							.getDomainServerIpsSync(hostname);

					// A null or empty answer, or entries that are all "0" or unresolvable, leads
					// to the fallback below.
					if ((uriInfos != null) && (uriInfos.size() != 0)) {
						List<InetAddress> inetAddressList = new ArrayList<InetAddress>(
								uriInfos.size());
						for (UriInfo uri : uriInfos) {
							if ("0".equals(uri.url)) { // 转换返回为“0”时继续使用系统DNS
								continue;
							}
							// An entry that fails to resolve is skipped so the remaining ones can
							// still be returned.
							try {
								InetAddress address = InetAddress
										.getByName(uri.url);
								inetAddressList.add(address);
							} catch (UnknownHostException e) {
							}
						}
						if (inetAddressList.size() > 0) {
							return inetAddressList;
						}
					}
					// The fallback is counted before it runs, whether or not it then succeeds, and
					// its exception reaches the caller unchanged.
					checkErrorTimes();
					try {
						return x.a_5.lookup(hostname);
					} catch (UnknownHostException e) {
						throw e;
					}
				}
			};
			builder.a(hostResolver);
			return builder.a();
		} else {
			return new J.a_2().a();
		}
	}

	public static J.a_2 newOkHttpDnsClientBuilder() {
		if (DNSPod.getDnspodEnable()) {
			J.a_2 builder = new J.a_2();
			x hostResolver = new x() {
				@Override
				public List<InetAddress> lookup(String hostname)
						throws UnknownHostException {
					List<UriInfo> uriInfos = DNSPod.getInstance()
							.getDomainServerIpsSync(hostname);

					if ((uriInfos != null) && (uriInfos.size() != 0)) {
						List<InetAddress> inetAddressList = new ArrayList<InetAddress>(
								uriInfos.size());
						for (UriInfo uri : uriInfos) {
							if ("0".equals(uri.url)) {
								continue;
							}
							try {
								InetAddress address = InetAddress
										.getByName(uri.url);
								inetAddressList.add(address);
							} catch (UnknownHostException e) {
							}
						}
						if (inetAddressList.size() > 0) {
							return inetAddressList;
						}
					}
					checkErrorTimes();
					try {
						return x.a_5.lookup(hostname);
					} catch (UnknownHostException e) {
						throw e;
					}
				}
			};
			builder.a(hostResolver);
			return builder;
		} else {
			return new J.a_2();
		}
	}

}
