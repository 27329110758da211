/*
 * Lazily created singleton wrapper around one static LeService that serves P2P streams on a local
 * HTTP port. The service, its handle and its port are static, so they outlive clear() and are
 * shared by every instance. startP2P starts the service with requested port 16990 and records the
 * port the service reports. stopP2P stops it and zeroes both values, so getServicePort returns 0
 * before a start and after a stop.
 */
package com.belviza.tvlive.util;

import android.content.Context;

import com.letv.pp.service.LeService;

import java.io.IOException;

public class UtpUtils extends BaseSingleton {
	private static UtpUtils mP2PUtils = null;
	
	/**
	 * If MyApplication has no instance yet, the singleton is created but never registered, so
	 * clear() cannot reach it.
	 */
	public static UtpUtils getInstance() {
		if (mP2PUtils == null) {
			mP2PUtils = new UtpUtils();
			MyApplication application = MyApplication.getInstance();
			if (null != application) {
				application.addSingleTon(mP2PUtils);
			}
		}
		return mP2PUtils;
	}
	
	private static LeService leService = new LeService(); 
	private static long serviceHandle; 
	public static long realServicePort; 
	
	private UtpUtils() {
		
	}
	
	@Override
	public void clear() {
		mP2PUtils = null;
	}
	
	public static long getServicePort() {
		return realServicePort;
	}
	
	public boolean isOpenP2P() {
		return realServicePort > 0;
	}
	
	public static String getVersionName() {
		return leService.getVersionString();
	}

	public void startP2P(Context context) {
		// A nonzero recorded port means the service is running, so repeated calls do not restart
		// it. After an IOException the port stays 0 and the next call tries again.
		if (!isOpenP2P()) {
			try {
				String configuration = "http_port=16990&cache.max_size=30M&downloader.pre_download_size=10M&pp.enable_upnp=on&m3u8_target_duration=3&app_id=1000";
				leService.startService(context, 16990, configuration);
				realServicePort = leService.getServicePort();
				serviceHandle = leService.getServiceHandle();
				leService.getVersionString();
				long servicePort = realServicePort;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopP2P() {
		// Runs when either value is nonzero. Error is caught as well as Exception, so both fields
		// are always reset to 0 afterwards.
		if (0 != serviceHandle || 0 != realServicePort) {
			try {
				leService.stopService();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			serviceHandle = 0;
			realServicePort = 0;
		}
	}
}
