/*
 * Requests standby ads with loid 19 and turns one channel entry from the response into a
 * StandbyAdLoader. Each oid listed in that entry's standby item becomes either a filled TadOrder,
 * when orderMap has it, or a TadEmptyItem. Images are loaded only for the real orders, and
 * AdManager2 receives the combined list.
 */
package com.tencent.tads.lview;

import com.tencent.tads.data.ChannelAdItem;
import com.tencent.tads.data.StandbyAdLoader;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.fodder.ImageFodderManager;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.main.SLog;
import com.tencent.tads.manager.AdManager2;
import com.tencent.tads.utility.DeviceUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandbyLview extends BaseLview {
  /**
   * Created once per instance, so every item built by a dispatch shares this value as its loadId.
   */
  public String uuid = DeviceUtil.getUUID();

  public StandbyLview(String posId) {
    super(posId, DeviceUtil.getDate(), 0);
  }

  @Override
  protected TadItem getFallbackItem() {
    return null;
  }

  @Override
  public JSONArray buildParams() {
    JSONArray array = null;
    try {
      array = new JSONArray();
      JSONObject object = new JSONObject();
      // The request carries only loid "19" and no screen size, round or date.
      object.put("loid", String.valueOf(19));
      array.put(object);
    } catch (Throwable t) {
      array = null;
    }
    return array;
  }

  @Override
  public void dispatchResponse() {
    SLog.d("SplashLview", "dispatchResponse");

    final ArrayList<ITadOrder> standbyList = new ArrayList<ITadOrder>();

    // add standby ad
    final ArrayList<TadOrder> fodder = new ArrayList<TadOrder>();
    StringBuffer oids = new StringBuffer();
    if (channelAdMap != null && channelAdMap.values().size() > 0) {
      // 通过循环得到最后一个广告位
      ChannelAdItem ad = null;
      // After the loop, ad holds the value of the final entry in the map's iteration order, so
      // every other channel entry is ignored.
      for (Map.Entry<String, ChannelAdItem> entry : channelAdMap.entrySet()) {
        ad = entry.getValue();
      }
      if (ad != null && ad.getStandbyAd() != null && ad.getStandbyAd().getOrderArray() != null) {
        TadItem item = ad.getStandbyAd();
        String[] orderArray = item.getOrderArray();
        int[] orderSeq = item.getSeqArray();
        // Position i pairs orderArray[i] with orderSeq[i] and getServerData(i), so the seq array
        // must be at least as long as the order array. index is one-based: i=0 gives index 1.
        for (int i = 0; i < orderArray.length; i++) {
          TadOrder order = this.orderMap.get(orderArray[i]);

          // A found order is rebuilt from the mapped one, filled in, and added to both lists. A
          // missing oid becomes a TadEmptyItem that joins only standbyList, so it gets no image
          // load.
          if (order != null) {
            order = new TadOrder(order);
          }

          if (order != null) {
            order.seq = orderSeq[i];
            order.index = i + 1;
            order.channel = ad.getChannel();
            order.loid = 19;
            order.loadId = uuid;
            order.serverData = item.getServerData(i);
            order.reqId = item.getReqId();

            standbyList.add(order);
            fodder.add(order);

            // Collects "oid;" for every item, real or empty, for the log line below.
            oids.append(order.getOid() + ";");
          } else {
            TadEmptyItem emptyItem = new TadEmptyItem();
            emptyItem.seq = orderSeq[i];
            emptyItem.index = i + 1;
            emptyItem.oid = orderArray[i];
            emptyItem.channel = ad.getChannel();
            emptyItem.loid = 19;
            emptyItem.loc = item.getLoc();
            emptyItem.loadId = uuid;
            emptyItem.serverData = item.getServerData(i);
            emptyItem.requestId = item.getReqId();

            oids.append(emptyItem.getOid() + ";");
            standbyList.add(emptyItem);
          }
        }
      }
    }
    SLog.d("SplashLview", "add standby ad:" + posId + " adType:" + adType + " oid:" + oids.toString());

    // AdManager2 gets a new loader only when at least one item was built; with no usable entry,
    // nothing is handed over.
    if (fodder.size() > 0) {
      ImageFodderManager.getInstance().load(fodder);
    }

    if (standbyList.size() > 0) {
      AdManager2.setStandbyAdLoader(new StandbyAdLoader(standbyList));
    }
  }

}
