/*
 * Settings a host app can apply to the ad SDK, covering asset path, skip text and threshold, how
 * landing pages open, UI flags, frequency and interval limits, a service handler and the request
 * timeout. AdManager.getAdConfig obtains the implementation by reflection and caches it.
 * shouldAutoPlay is the only query; every other member is a setter or init.
 */
package com.tencent.tads.main;

import java.util.List;

/**
 * 用户自定义配置接口
 */
public interface IAdConfig {

  // 用来标识未设置的值
  static final int NOT_SET = -99;

  /**
   * 设置assets目录下json文件的相对路径
   */
  public void setAssetsPath(String assetPath);

  /**
   * 初始化的配置
   */
  public void init();

  public void setSkipAdText(String logoText);

  public void setUseMma(boolean isUse);

  /**
   * Values meant for setOpenLandingPageWay.
   */
  public final static int BROWSER = 0;
  public final static int WEBVIEW = 1;

  /**
   * 设置打开落地页的方式
   */
  public void setOpenLandingPageWay(int way);

  public void setLandingPageBackgroundColor(int color);

  // 设置跳过广告的阈值
  public void setSkipAdThreshold(int threshold);

  public void setAppUI(boolean isShowTitle, boolean isShowBack, boolean isShowRefresh, boolean isShowShare, boolean isShowMore, boolean isShowBottomText);

  public void setTestMode(boolean booShow);

  public void setEnableH5(boolean booShow);

  public void setMaxSameAdInterval(int seconds);

  public void setMaxAdAmount(int count);

  public void setMinVideoDurationForAd(int seconds);

  public void setEnableAdForCacheVideo(boolean isUse);

  public void setIsShowAdDetailButton(boolean isShow);

  public void setSupportFullscreenClick(boolean isSupport);

  public void setAppChannel(String channel);

  public void setUseFullScreenClick(boolean isUse);

  boolean shouldAutoPlay();

  public void setMaxAdFrequencyPerDay(int frequency);

  public void setMinAdInterval(int interval);

  public void setEnableWarnerHaveAd(boolean enable);

  public void setInterceptList(List<String> list, boolean isClear);

  public void setAdDetailShowTime(int showTime);

  public void setShowAdLog(boolean show);

  public void setAdServiceHandler(AdServiceHandler invoke);

  public void setAdRequestTimeout(int timeout);

  /**
   * Same string as AdManager.APP_STOCK.
   */
  public final static String STOCK = "16";
}
