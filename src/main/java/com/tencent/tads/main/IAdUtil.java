/*
 * Operations the ad SDK offers its host, covering channel selection, exposure and click pings,
 * screen metrics, splash, sponsored, banner, poster and detail-banner requests, impression
 * tracking and activity bookkeeping. AdManager.getAdUtil creates the implementation by reflection.
 * Results come back through the nested callback interfaces: VideoUrlCallback for a video item,
 * ITadRequestListener for splash requests and OnAdRefreshListener for loaders.
 */
package com.tencent.tads.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

public interface IAdUtil {

  public static final String DEFAULT_CHANNEL_ID = "stock_msg_top";

  public void setCurChannelId(String channelId);

  public void updateChannelAd(ArrayList<String> channelIdList);

  public void updateQQ(String qq);

  public void startADActivity(Context context, ITadOrder order);

  public void doExposurePing(String ping);

  public void doClickPing(String ping);

  public int dip2px(int x);

  public float getSdensity();

  public int getSwidth();

  public int getSheight();

  public boolean isWifi();

  public void requestTad(ITadRequestListener listener, Context context);

  public void requestSponsoredAd(String posId, String channelId, OnAdRefreshListener listener);

  public void doChannelExposure(ITadOrder ad);

  public void doMindPing(String pingUrl, String oid);

  public void clearActivity();

  public void changeAppStatus(Context context);

  public void cookiePingBanner(Context context, Intent intent);

  public void setSplashLPAnimIDs(int inHorizontalActID, int outHorizontalActID, int inVerticalActID, int outVerticalActID);

  public void getVideoItemByVid(String vid, VideoUrlCallback callback);

  public void addImpressionItem(View secViewParent, View secView, Object uiItem, int loid);

  public void addReportItem(String loc, int loid);

  public int getImpressionUnit();

  public int getImpressionRatio();

  public int getImpressionCount();

  public void requestBannerAd(String channelId, OnAdRefreshListener listener);

  public void requestPosterAd(String loc, String oid, OnAdRefreshListener listener);

  public void requestDetailBannerAd(String loc, String oid, OnAdRefreshListener listener);

  public interface VideoUrlCallback {
    void onSuccess(IAdVideoItem videoItem);
  }

  /**
   * Implemented by the splash requester. It takes the received wrapper and returns a boolean,
   * supplies oid, loid and logo when asked, and is told when the view starts, when it ends with a
   * success flag, and when it jumps.
   */
  public interface ITadRequestListener {
    boolean onTadReceived(ITadWrapper wrapper);

    /**
     * Return oid of ad
     * 
     * @return oid
     */
    String retrieveOid();

    /**
     * Return loid of ad
     * 
     * @return loid
     */
    int retrieveLoid();

    Bitmap retrieveSplashLogo();

    void onTadStart(ITadView view);

    void onTadEnd(boolean success);

    void onTadJump();
  }

  /**
   * Has a single method, so on a source level with lambdas it can be written as a lambda.
   */
  public interface OnAdRefreshListener {

    void onAdResponse(IAdLoader adLoader);
  }

  public void getChannelAd(IChannelAdLoader loader);

  public void addChannelAd(IChannelAdLoader loader);

  public ITadOrder getOrder(String oid);

  public void stopADService();

  public void updateActivity(Activity activity);

  /**
   * Action ids for the start and finish of a stream ad video.
   */
  public static final String ACTID_TYPE_STREAM_AD_VIDEO_START = "10243";
  public static final String ACTID_TYPE_STREAM_AD_VIDEO_FINISH = "10244";

  public static final int LOID_NEWS_FLOW = 1;
  public static final int DEFAULT_STREAM_WIDTH = 640;
  public static final int DEFAULT_STREAM_HEIGHT = 330;
}
