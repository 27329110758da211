/*
 * Turns a TadOrder into the values a splash screen needs: a kind (0 for the image in resourceUrl0,
 * 1 for a cached video, 2 for a cached H5 resource), a display time and a banner time in
 * milliseconds, a banner path, texts and the landing scheme. setOrder finds local files through
 * the fodder managers. It drops to kind 0 when the video or H5 file is missing and to -1 when the
 * image has no readable size, and isValidSpalsh then accepts only kinds 0 to 2. onPageShown sends
 * the exposure report on a background thread.
 */
package com.tencent.tads.data;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.ads.service.ErrorReporter;
import com.tencent.tads.fodder.H5FodderManager;
import com.tencent.tads.fodder.ImageFodderManager;
import com.tencent.tads.fodder.VideoFodderManager;
import com.tencent.tads.main.ITadWrapper;
import com.tencent.tads.main.SLog;
import com.tencent.tads.utility.DeviceUtil;

public class SplashAdLoader extends TadLoader implements ITadWrapper {
	/**
	 * Display time in milliseconds, used whenever the order yields a time of zero or less.
	 */
	public static final int SPLASH_TIME_SKIP = 5000; // 跳过广告超时5秒

	public static final int BANNER_TIMEOUT = 5000; //角标超时5秒
	
	private String title;                //标题
	private String desc;                //描述
	private int height;                 //素材的高度
	private int width;                  //素材的宽度
	private String url;
	private String icon;                 //图标
	TadOrder order;

	private String videoPath;            //视频地址
	private String h5Path;
	private int volume;                  //视频音量
	private String linkToVid;            //落地页视频
	private int timelife = SPLASH_TIME_SKIP;
	public TadEmptyItem emptyItem;

	/**
	 * Stays -1 until setOrder picks a kind, which keeps isValidSpalsh false.
	 */
	private int type = -1;
	public boolean isWaiting = true;
	
	private int openSchemeType;                // 落地页类型
	private String openSchemeData;        // 落地页数据
	
	private int bannerTimeLife = BANNER_TIMEOUT; // banner展示时长
	private String bannerPath = "";
	public boolean isLviewFinished;

	/**
	 * Order times are in seconds and stored in milliseconds: a timelife of 3 becomes 3000, and 0
	 * becomes the 5000 fallback. A null order changes nothing; an unknown type returns before any
	 * field is set.
	 */
	public void setOrder(TadOrder tadOrder, int type) {
		if (tadOrder != null) {
			switch (type) {
			case 0:
				timelife = tadOrder.timelife * 1000;
				this.type = type;
				break;

			case 1:
				timelife = tadOrder.videoTimeLife * 1000;
				// A volume outside 0 to 100 leaves the earlier value in place (0 by default).
				if (tadOrder.volume >= 0 && tadOrder.volume <= 100) {
					volume = tadOrder.volume;
				}
				videoPath = VideoFodderManager.getInstance().getFilePath(tadOrder.playVid);
				if (!TextUtils.isEmpty(videoPath)) {
					this.type = type;
				} else {
					// With no cached video the kind falls back to 0, but timelife keeps the video
					// time.
					this.type = 0;
				}
				break;
				
			case 2:
				timelife = tadOrder.h5TimeLife * 1000;
				// The H5 file is looked up by the MD5 of resourceUrl1.
				h5Path = H5FodderManager.getInstance().getFilePath(DeviceUtil.toMd5(tadOrder.resourceUrl1));
				if (!TextUtils.isEmpty(h5Path)) {
					this.type = type;
				} else {
					this.type = 0;
				}
				break;

			default:
				return;
			}
			
			if (timelife <= 0) {
				timelife = SPLASH_TIME_SKIP;
			}
			
			// A banner time of zero or less keeps the 5000 ms default.
			if (tadOrder.bannerTimeLife > 0) {
				bannerTimeLife = tadOrder.bannerTimeLife * 1000;
			}
			
			if (!TextUtils.isEmpty(tadOrder.bannerUrl)) {
				bannerPath = ImageFodderManager.getInstance().getFilePath(tadOrder.bannerUrl);
				// When no valid local copy exists, the remote banner url itself is used as the
				// path.
				if (TextUtils.isEmpty(bannerPath)
						|| !ImageFodderManager.getInstance().isFileValid(tadOrder.bannerUrl, bannerPath)) {
					bannerPath = tadOrder.bannerUrl;
				}
			}

			this.order = tadOrder;

			title = order.title;
			desc = order.abstractStr;
			url = tadOrder.url;
			icon = tadOrder.icon;
			openSchemeType = tadOrder.openSchemeType;
			linkToVid = tadOrder.videoVid;
			openSchemeData = tadOrder.getSchemeData();

			// The image size is read for every kind, but only kind 0 depends on it. So a video
			// order without its file drops to 0, and then to -1 if the image also reads as 0 by 0.
			BitmapFactory.Options options = ImageFodderManager.getInstance().getImageOptions(this.order.resourceUrl0);
			height = options.outHeight;
			width = options.outWidth;
			if (this.type == 0 && (height <= 0 || width <= 0)) {
				this.type = -1;
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public String getUrl() {
		return url;
	}


	public String getIcon() {
		return icon;
	}

	public TadOrder getOrder() {
		return order;
	}

	public String getLinkToVid() {
		return linkToVid;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getH5Path() {
		return h5Path;
	}

	public int getVolume() {
		return volume;
	}

	public boolean isValidSpalsh() {
		return order != null && (type == 0 || type == 1 || type == 2);
	}

	/**
	 * Unlike setOrder, this applies no fallback for zero or negative values.
	 */
	public void setTimeLife(int timelife) {
		this.timelife = timelife;
	}
	
	@Override
	public int getTimelife() {
		return timelife;
	}
	
	@Override
	public int getOpenSchemeType() {
		return openSchemeType;
	}
	
	@Override
	public String getOpenSchemeData() {
		return openSchemeData;
	}
	
	@Override
	public String getBannerPath() {
		return bannerPath;
	}
	
	@Override
	public int getBannerTimelife() {
		return bannerTimeLife;
	}
	
	@Override
	public void onPageShown() {
		try {
			// Reporting runs on its own thread so the caller is not blocked; the catch covers only
			// creating and starting the thread, not errors inside run.
			new Thread(new Runnable() {
				@Override
				public void run() {
					com.tencent.tads.report.splash.SplashReporter.reportImp(order);
				}
			}).start();
			
		} catch (Throwable e) {
			ErrorReporter.reportException(e, "splash exposure report failed");
			SLog.e(TAG, e.getMessage());
		}
		
	}

	public String toString() {
		return channel + "@SPLASH:" + type + order;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	@Override
	public boolean isEmpty() {
		// A splash loader never counts as empty, whatever its order.
		return false;
	}
	
	@Override
	public String getOid() {
		// setOrder must have stored an order first; with none this throws NullPointerException.
		return this.order.getOid();
	}
}
