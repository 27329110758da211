/*
 * Fetches splash ad data for one position and handles the parsed result in one of two modes chosen
 * by the constructor's type. Type 2 is a preload: the orders and per-channel splash items are
 * stored through CacheWriter and AdManager2, and image, video and text material is downloaded.
 * Type 3 is a live request: the item for the waiting SplashAdLoader's channel is matched against
 * orders cached earlier in cacheSplash, and either a full order or a TadEmptyItem is handed back
 * to that loader. Both setters should run before startLoad, because requestSpot, onAdHit and
 * buildParams read these fields and quietly skip their work when a field is null.
 */
package com.tencent.tads.lview;

import android.text.TextUtils;

import com.tencent.tads.cache.CacheManager;
import com.tencent.tads.cache.CacheWriter;
import com.tencent.tads.data.ChannelAdItem;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.fodder.ImageFodderManager;
import com.tencent.tads.fodder.TextFodderManager;
import com.tencent.tads.fodder.VideoFodderManager;
import com.tencent.tads.http.HttpRequest;
import com.tencent.tads.main.SLog;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.report.Dp3Item;
import com.tencent.tads.utility.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashLview extends BaseLview {
  /**
   * Orders cached by an earlier preload. onAdHit resolves the chosen oid against its order map,
   * and buildParams reads its cached oids for today's date; while it is null, onAdHit does nothing
   * and rot stays "55".
   */
  private TadCacheSplash cacheSplash;
  /**
   * The loader waiting for a live splash. Its isWaiting flag gates both requestSpot and onAdHit,
   * and matched results are pushed into it.
   */
  private SplashAdLoader splashLoader;

  public void setCacheSplash(TadCacheSplash splash) {
    cacheSplash = splash;
  }

  public void setSplashAdLoader(SplashAdLoader splashAdLoader) {
    splashLoader = splashAdLoader;
  }

  /**
   * The base receives today's date and loid 0. Only type 3 adds the "lv-sp" spot here, at
   * construction time, before any load begins.
   */
  public SplashLview(String posId, int type) {
    super(posId, DeviceUtil.getDate()/*date*/, 0/*loid*/);
    this.loadMode = 1;
    this.type = type;

    if (this.type == 3) {
      addSpot("lv-sp");
    }
  }

  /**
   * Adds "lv-spot" only for type 3, and only once the loader exists and is no longer waiting. It
   * is reached from startLoad, from an empty response, and at the end of a type 3 dispatch.
   */
  private void requestSpot() {
    if (type == 3 && splashLoader != null && !splashLoader.isWaiting) {
      addSpot("lv-spot");
    }
  }

  @Override
  public void startLoad() {
    requestSpot();
    super.startLoad();
  }

  @Override
  public void onResponse(String response) {
    // Dispatch runs only when orderMap is non-null and channelAdMap has entries after parsing.
    // Otherwise this counts as no ad, and only a spot request is attempted.
    HttpRequest.parseResponse(response, this);
    if (orderMap != null && !DeviceUtil.isEmpty(channelAdMap)) {
      dispatchResponse();
      // Per-response collections are cleared after dispatch, and the elapsed time is measured from
      // requestTime to now.
      channelItems.clear();
      if (cachedOrders != null) {
        cachedOrders.clear();
      }
      recordElapsed(System.currentTimeMillis() - requestTime);
    } else {
      // 没有广告的话，请求一个lv-spot
      requestSpot();
    }
  }

  @Override
  public void dispatchResponse() {
    SLog.d("SplashLview", "dispatchResponse");
    // Every order's oid is refreshed in CacheManager, skipping null orders and empty oids. The
    // same list later drives material downloads for type 2.
    ArrayList<TadOrder> list = new ArrayList<TadOrder>();
    list.addAll(orderMap.values());

    for (TadOrder tadOrder : list) {
      if (tadOrder != null && !TextUtils.isEmpty(tadOrder.oid)) {
        CacheManager.getInstance().updateOrder(tadOrder.oid);
      }
    }

    // Maps channel to splash item, skipping entries with no channel or no splash ad. If two
    // entries share a channel, the one visited later replaces the earlier.
    HashMap<String, TadItem> splashMap = new HashMap<String, TadItem>();
    for (ChannelAdItem adItem : channelAdMap.values()) {
      if (adItem != null && !TextUtils.isEmpty(adItem.getChannel())
          && adItem.getSplashAd() != null/*有正常广告*/) {
        splashMap.put(adItem.getChannel(), adItem.getSplashAd());
      }
    }

    // Any other type only gets the CacheManager refresh above. For type 3, isLviewFinished is set
    // before requestSpot, and requestSpot adds its spot only when the loader is not waiting.
    if (type == 2) {
      cacheAndDownload(splashMap, list);
    } else if (type == 3) {
      onAdHit(splashMap);
      if (splashLoader != null) {
        splashLoader.isLviewFinished = true;
      }
      requestSpot();
    }
  }

  private void cacheAndDownload(HashMap<String, TadItem> splashMap, ArrayList<TadOrder> list) {
    SLog.d("cacheAndDownload");
    // A fresh cache object holds the channel map and the full orderMap, and AdManager2 receives
    // the same pair before the write. Each fodder manager is prepared before any load, and loading
    // is skipped when the order list is empty.
    TadCacheSplash cache = new TadCacheSplash();
    cache.setSplashAdMap(splashMap);
    cache.setOrderMap(orderMap);
    AdManager2.setSplashOrders(orderMap, splashMap);

    // write
    CacheWriter.writeSplash(cache);

    ImageFodderManager.getInstance().prepare();
    VideoFodderManager.getInstance().prepare();
    TextFodderManager.getInstance().prepare();

    // load
    if (!DeviceUtil.isEmpty(list)) {
      SLog.d("try to load:" + list);
      ImageFodderManager.getInstance().load(list);
      VideoFodderManager.getInstance().load(list);
      TextFodderManager.getInstance().load(list);
    }
  }

  private void onAdHit(HashMap<String, TadItem> splashAdMap) {
    SLog.d("onAdHit: " + splashAdMap);
    // Runs only while the loader waits, the map is non-empty and cacheSplash is set. There are
    // four outcomes: no item for the channel reports code 900; an item without orders reports 901;
    // a first oid found in the cached orders sets a TadOrder and returns; any other case stores a
    // TadEmptyItem on the loader.
    if (splashLoader != null && splashLoader.isWaiting && !DeviceUtil.isEmpty(splashAdMap)
        && cacheSplash != null) {
      TadItem s = splashAdMap.get(splashLoader.channel);
      if (s == null) {
        splashLoader.addDp3Item(new Dp3Item(0,
            splashLoader.channel, "", "", splashLoader.loadId, splashLoader.loadId, 900));
      } else {
        String orders[] = s.getOrderArray();
        if (DeviceUtil.isEmpty(orders)) {
          splashLoader.addDp3Item(new Dp3Item(0,
              splashLoader.channel, "", "", splashLoader.loadId, splashLoader.loadId, 901));
        } else {
          String oid = orders[0];// 只取第一个订单
          if (!DeviceUtil.isEmpty(cacheSplash.getOrderMap())) {
            TadOrder o = (TadOrder) cacheSplash.getOrderMap().get(oid);
            if (o != null) {
              // The order built from the cached entry takes this response's context: the loader's
              // channel and load id, the item's loc, this lview's requestId, loid 0 and server
              // data at index 0.
              TadOrder order = new TadOrder(o);
              order.channel = splashLoader.channel;
              order.loc = s.getLoc();
              order.reqId = requestId;
              order.loadId = splashLoader.loadId;
              order.loid = 0;
              order.serverData = s.getServerData(0);

              splashLoader.setOrder(order, order.subType);
              return;
            }
          }
          // Reached when the cached order map is empty or lacks the oid. Here requestId is filled
          // with the loader's loadId, not with this lview's requestId.
          TadEmptyItem emptyItem = new TadEmptyItem();
          emptyItem.oid = oid;
          emptyItem.channel = splashLoader.channel;
          emptyItem.serverData = s.getServerData(0);
          emptyItem.loid = 0;
          emptyItem.loc = s.getLoc();
          emptyItem.loadId = splashLoader.loadId;
          emptyItem.requestId = splashLoader.loadId;
          splashLoader.emptyItem = emptyItem;
        }
      }
    }
  }

  @Override
  protected TadItem getFallbackItem() {
    return null;// 不需要兜底
  }

  @Override
  public JSONArray buildParams() {
    // Builds one JSON object holding loid "0", screen width and height, and playround. For type 2
    // the round is one ahead: if getPlayRound returns 3, "4" is sent. Type 3 adds date and rot,
    // where rot is today's cached oids joined by commas (for example "a,b"), or "55" when there
    // are none or cacheSplash is null. Any Throwable makes the method return null.
    JSONArray array = null;
    try {
      array = new JSONArray();
      JSONObject object = new JSONObject();
      object.put("loid", String.valueOf(0));
      object.put("posw", DeviceUtil.sWidth);
      object.put("posh", DeviceUtil.sHeight);
      int playRound = AdManager2.getPlayRound(0, null);
      if (type == 2) {
        playRound++;
      }
      SLog.d("SplashLview", "splash: " + playRound);
      object.put("playround", String.valueOf(playRound));
      if (type == 3) {
        // lv-sp时还要带上date
        String date = DeviceUtil.getDate();
        object.put("date", date);
        SLog.d("SplashLview", "splash: " + date + "-55");

        String rotStr = "55";
        if (cacheSplash != null) {
          ArrayList<String> cacheOidList = cacheSplash.getCachedOrder(date);
          SLog.d("SplashLview", "splash: " + cacheOidList);
          if (!DeviceUtil.isEmpty(cacheOidList)) {
            rotStr = TextUtils.join(",", cacheOidList);
          }
        }
        object.put("rot", rotStr);
      }
      array.put(object);
    } catch (Throwable t) {
      array = null;
    }
    return array;
  }
}
