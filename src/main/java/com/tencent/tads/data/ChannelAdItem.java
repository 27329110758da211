/*
 * Holds the ad items for one channel, one TadItem per ad slot. Only channel, streamAd and focusAd
 * are written by Java serialization; the other slots are transient, so they come back null after
 * an object is deserialized. merge copies in the non-null stream and focus ads from another item,
 * and toString shows only those same two slots.
 */
package com.tencent.tads.data;

import java.io.Serializable;

public class ChannelAdItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -403246324521102665L;
	private String channel;
	private TadItem streamAd;
	private TadItem focusAd;
	/**
	 * Transient slots are not saved, so a deserialized item must have them set again before use.
	 */
	private transient TadItem picAd;
	private transient TadItem sponsoredAd;
	private transient TadItem posterAd;
	private transient TadItem bannerdAd;
	private transient TadItem detailBannerdAd;
	private transient TadItem splashAd;
	private transient TadItem standbyAd;
	
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public TadItem getStreamAd() {
		return streamAd;
	}
	public void setStreamAd(TadItem streamAd) {
		this.streamAd = streamAd;
	}
	public TadItem getFocusAd() {
		return focusAd;
	}
	public void setFocusAd(TadItem focusAd) {
		this.focusAd = focusAd;
	}
	public TadItem getPicAd() {
		return picAd;
	}
	public void setPicAd(TadItem picAd) {
		this.picAd = picAd;
	}
	public TadItem getSponsoredAd() {
		return sponsoredAd;
	}
	public void setSponsoredAd(TadItem sponsoredAd) {
		this.sponsoredAd = sponsoredAd;
	}
	public TadItem getPosterAd() {
		return posterAd;
	}
	public void setPosterAd(TadItem posterAd) {
		this.posterAd = posterAd;
	}
	public TadItem getBannerAd() {
		return bannerdAd;
	}
	public void setBannerAd(TadItem bannerAd) {
		this.bannerdAd = bannerAd;
	}
	public TadItem getStandbyAd() {
		return standbyAd;
	}
	public void setStandbyAd(TadItem standbyAd) {
		this.standbyAd = standbyAd;
	}
	public TadItem getDetailBannerAd() {
		return detailBannerdAd;
	}
	public void setDetailBannerAd(TadItem detailBannerdAd) {
		this.detailBannerdAd = detailBannerdAd;
	}
	public TadItem getSplashAd() {
		return splashAd;
	}
	public void setSplashAd(TadItem splashAd) {
		this.splashAd = splashAd;
	}
	
	/**
	 * Only non-null stream and focus ads overwrite this item's; a null argument does nothing, and
	 * channel and the transient slots are never touched. Example: this has stream A and focus B,
	 * item has stream null and focus C, so the result is stream A and focus C.
	 */
	public void merge(ChannelAdItem item) {
		if (item != null) {
			if (item.streamAd != null) {
				streamAd = item.streamAd;
			}
			if (item.focusAd != null) {
				focusAd = item.focusAd;
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(channel);
		sb.append(",Focus:").append(focusAd);
		sb.append(",Stream:").append(streamAd);
		
		return sb.toString();
	}
}
