/*
 * Implements the IAdUtil facade by forwarding calls to device, report, impression, splash and
 * manager helpers. The reporting methods first resolve an oid to an order, looking in AdManager2
 * and then in four static per-type tables, and act only on orders of the right concrete type. Each
 * request method builds a fresh loader for one ad slot, attaches a callback holding this object
 * and the caller's listener, and starts the load. requestTad picks the splash or standby flow from
 * the listener's loid.
 */
package com.tencent.tads.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.tads.data.ChannelAdLoader;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.lview.BannerAdLoader;
import com.tencent.tads.lview.DetailBannerAdLoader;
import com.tencent.tads.lview.PosterAdLoader;
import com.tencent.tads.lview.SponsoredAdLoader;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.IChannelAdLoader;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.main.SLog;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.report.AdReporter;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.service.AppUserInfo;
import com.tencent.tads.splash.SplashAnimation;
import com.tencent.tads.splash.SplashManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class TadUtilImpl implements IAdUtil {

	/**
	 * Shared by every instance, and this class only reads them, through getOrderByOid. Hashtable
	 * synchronizes each single get and put.
	 */
	static Hashtable <String , TadOrder> posterOrders = new Hashtable < String , TadOrder > ();
	static Hashtable <String , TadOrder> bannerOrders = new Hashtable < String , TadOrder > ();
	static Hashtable <String , TadOrder> detailBannerOrders = new Hashtable < String , TadOrder > ();
	static Hashtable <String , TadOrder> sponsoredOrders = new Hashtable < String , TadOrder > ();
	
	@Override
	public float getSdensity() {
		return DeviceUtil.sDensity;
	}
	@Override
	public int getSwidth() {
		return DeviceUtil.sWidth;
	}
	@Override
	public int getSheight() {
		return DeviceUtil.sHeight;
	}

	@Override
	public void cookiePingBanner(Context context, Intent intent) {
		DeviceUtil.cookiePingBanner(context, intent);
	}

	@Override
	public int dip2px(int pixels){
		return DeviceUtil.dip2px(pixels);
	}

	@Override
	public void startADActivity(final Context context, final ITadOrder order) {
		// The cast throws ClassCastException if order is not a TadOrder.
		ActivityLauncher.startADActivity(context, (TadOrder)order);
	}

	@Override
	public boolean isWifi(){
		return DeviceUtil.isWifi();
	}

	@Override
	public void addReportItem(String oid, int playtime) {
		// Falls back to AdManager2.findOrder when neither AdManager2.getOrder nor the per-type
		// tables match. The report is added only for a non-empty TadOrder, and any other outcome
		// is just logged.
		ITadOrder order = getOrderByOid(oid);
		if (order == null) {
			order = AdManager2.findOrder(oid);
		}
		if (order != null && !order.isEmpty() && order instanceof TadOrder){
			SLog.i(this.getClass().getName(), "add reportitem with oid[" + oid + "]error[" + playtime + "]");
			AdReporter.addReportItem((TadOrder)order, playtime);
		} else {
			SLog.e(this.getClass()
					.getName(), "cannot add reportitem find order with oid:"
					+ oid);
		}
	}

	@Override
	public void doMindPing(String oid, String errorinfo) {
		// Uses the same lookup, checks and logging pattern as addReportItem, ending in a mind ping
		// that carries errorinfo.
		ITadOrder order = getOrderByOid(oid);
		if (order == null) {
			order = AdManager2.findOrder(oid);
		}
		if (order != null && !order.isEmpty() && order instanceof TadOrder) {
			SLog.i(this.getClass().getName(),
					"doMindPing oid[" + oid + "]type[" + errorinfo + "]");
			AdReporter.doMindPing((TadOrder) order, errorinfo);
		} else {
			SLog.e(this.getClass()
					.getName(), "cannot do mindping find order with oid:" + oid);
		}
	}

	@Override
	public void doClickPing(String oid) {
		ITadOrder order = getOrderByOid(oid);
		if (order == null) {
			order = AdManager2.findOrder(oid);
		}
		if (order != null && !order.isEmpty() && order instanceof TadOrder) {
			SLog.i(this.getClass().getName(), "doClickPing oid[" + oid + "]");
			AdReporter.doClickPing((TadOrder) order);
		} else {
			SLog.e(this.getClass().getName(), "cannot do clickping get specific with oid: " + oid);
		}
	}

	@Override
	public void doExposurePing(String oid) {
		// Unlike the report and click paths, this lookup has no AdManager2.findOrder fallback. A
		// non-empty TadOrder gets a normal exposure ping and an empty TadEmptyItem gets an empty
		// one. An order matching neither pair is skipped without a log.
		ITadOrder order = getOrderByOid(oid);
		if (order != null){
			if (order.isEmpty() == false && order instanceof TadOrder){
				SLog.i(this.getClass().getName(), "doExposurePing oid["+oid+"]");
				AdReporter.doExposurePing((TadOrder)order , true);		
			}else if (order.isEmpty() == true && order instanceof TadEmptyItem){
				SLog.i(this.getClass().getName(), "doEmptyExposurePing oid["+oid+"]");
				AdReporter.doEmptyExposurePing((TadEmptyItem)order , true);			
			}
		}else {
			SLog.e(this.getClass().getName(),"cannot do exposureping get specific with oid: " + oid);
		}
		// Queued reports are flushed on every call, including when the oid was not found.
		AdReporter.flushReports();	
	}

	/**
	 * 外部调用接口，获取vid对应的视频url
	 */
	@Override
	public void getVideoItemByVid(String vid, VideoUrlCallback VideoUrlCallback) {
		DeviceUtil.getVideoItemByVid(vid, VideoUrlCallback);
	}

	@Override
	public void updateQQ(String qq) {
		AppUserInfo.getInstance().updateQQ(qq);
	}

	@Override
	public void updateActivity(Activity act) {
		AppInfo.updateActivity(act);
	}

	@Override
	public int getImpressionCount() {
		return AdConfig.getInstance().getImpressionCount();
	}

	@Override
	public int getImpressionRatio() {
		return AdConfig.getInstance().getImpressionRatio();
	}

	@Override
	public int getImpressionUnit() {
		return AdConfig.getInstance().getImpressionUnit();
	}

	@Override
	public void addImpressionItem(View targetview, View rootView, Object data,
			int position) {
		ImpressionManager.getInstance().addImpressionItem(targetview, rootView, data, position);
	}

	@Override
	public void addChannelAd(IChannelAdLoader l) {
		// Hands the loader to ImpressionManager; a loader that is not a ChannelAdLoader fails the
		// cast.
		ImpressionManager.addChannelAd((ChannelAdLoader) l);
	}

	@Override
	public void setCurChannelId(String channelId) {
		ImpressionManager.setCurChannelId(channelId);
	}

	@Override
	public void updateChannelAd(ArrayList<String> chnlList) {
		SLog.i(this.getClass().getName(), "stream ad:request update:" + chnlList);
		AdManager2.updateChannelAd(chnlList);
	}

	/** 拉取广告数据*/
	@Override
	public void getChannelAd(IChannelAdLoader l) {
		// l must be non-null, since getChannel is called on it for the log. The loader is
		// registered with AdManager2, then its load starts with a null second argument.
		SLog.i(this.getClass().getName(), "stream ad :refresh data: - " + l.getChannel());
		AdManager2.registerLoader((ChannelAdLoader)l);
		AdManager2.loadChannelAd((ChannelAdLoader)l, null);
	}

	@Override
	public void requestSponsoredAd(String channelId, String coverId,
			OnAdRefreshListener listener) {
		SLog.i(this.getClass().getName(), "request sponsored ad:channelId[" + channelId + "]coverid[" + coverId + "]");
		// Each request creates a new loader and gives its callback this object and the listener.
		// load() then starts the request.
		SponsoredAdLoader l = new SponsoredAdLoader(channelId, coverId);
		l.setCallback(new SponsoredAdCallback(this, listener));
		l.load();
	}

	@Override
	public void requestPosterAd(String channelId, String coverId,
			OnAdRefreshListener listener) {
		SLog.i(this.getClass().getName(), "request poster ad:channelId[" + channelId + "]coverid[" + coverId + "]");
		PosterAdLoader l = new PosterAdLoader(channelId, coverId);
		l.setCallback(new PosterAdCallback(this, listener));
		l.load();
	}

	@Override
	public void requestBannerAd(String channelId,
			OnAdRefreshListener listener) {
		SLog.i(this.getClass().getName(), "request banner ad:channelId[" + channelId + "]");
		BannerAdLoader l = new BannerAdLoader(channelId);
		l.setCallback(new BannerAdCallback(this, listener));
		l.load();
	}

	@Override
	public void requestDetailBannerAd(String channelId, String coverId,
			OnAdRefreshListener listener) {
		SLog.i(this.getClass().getName(), "request detal banner ad:channelId[" + channelId + "]coverid[" + coverId + "]");
		DetailBannerAdLoader l = new DetailBannerAdLoader(channelId,coverId);
		l.setCallback(new DetailBannerAdCallback(this, listener));
		l.load();
	}

	//请求开屏或待机广告
	@Override
	public void requestTad(ITadRequestListener listener,Context context) {
		// A null listener is ignored. Loid 0 starts the splash flow, 19 starts the standby flow,
		// and any other loid does nothing.
		if (listener != null){
			switch(listener.retrieveLoid())
			{
			case 0:
				SplashManager.requestSplashAd(listener , context);
				break;
			case 19:
				SplashManager.requestStandbyAd(listener , context);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void setSplashLPAnimIDs(int inEnterAnimationId,
			int inExitAnimationId, int outEnterAnimationId,
			int outExitAnimationId) {
		SplashAnimation.setSplashLPAnimIDs(inEnterAnimationId,inExitAnimationId,outEnterAnimationId,outExitAnimationId);
	}

	//清除activity引用
	@Override
	public void clearActivity() {
		AppInfo.clearActivity();
	}

	@Override
	public void changeAppStatus(Context context){
		AppInfo.changeAppStatus(context);
	}
	
	@Override
	public void stopADService() {
		AdManager2.stopAdService(true);
	}

	@Override
	public ITadOrder getOrder(String oid) {
		SLog.i(this.getClass().getName(), "stream get order by id: "+oid);
		// Only AdManager2 is consulted here, not the per-type tables used by the ping methods.
		return AdManager2.getOrder(oid);
	}

	/**
	 * Checks AdManager2's orders first, then the poster, banner, detail banner and sponsored
	 * tables in that order, returning the first hit or null. Hashtable.get throws
	 * NullPointerException on a null key, so a null oid that AdManager2 does not resolve fails
	 * here.
	 */
	private ITadOrder getOrderByOid(String oid) {
		ITadOrder ret = AdManager2.getOrder(oid);
		if (ret == null ){
			ret = posterOrders.get(oid);
			if (ret == null ) {
				ret = bannerOrders.get(oid);
				if ( ret == null) {
					ret = detailBannerOrders.get(oid);
					if ( ret == null) {
						ret = sponsoredOrders.get(oid); 
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void doChannelExposure(ITadOrder order) {
		// Unlike doExposurePing, this picks the ping by type alone without checking isEmpty(),
		// does no lookup and does not flush reports. A null order is ignored.
		if (order != null){
			SLog.i(this.getClass().getName(), "stream ad:pingAd with id - " + order.getId() );
			if (order instanceof TadOrder){
				AdReporter.doExposurePing((TadOrder)order, true);
			} else if (order instanceof TadEmptyItem){
				AdReporter.doEmptyExposurePing((TadEmptyItem)order, true);
			}
		}
	}

}
