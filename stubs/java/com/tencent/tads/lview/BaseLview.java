// Stands in for the Tencent ad SDK's location load (lview) request. Ad services are not rebuilt:
// startLoad posts the subclass's parameters to the ad server named by the ad configuration
// (AdConfig's lview URL) on a worker thread, and onResponse reads the answer,
// {"channels":[{"channel","loid","oids":[...],"reqId"}],"orders":[{"oid","image","url"}]}, into the
// parsed orders and channel items (the standby location, loid 19, is the one read) and dispatches
// it. A failed request or an unreadable answer dispatches nothing.
package com.tencent.tads.lview;

import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.ChannelAdItem;
import com.tencent.tads.data.TadItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

public abstract class BaseLview {
    protected final String posId;
    protected final String date;
    protected final int adType;
    protected LinkedHashMap<String, ChannelAdItem> channelAdMap;
    protected LinkedHashMap<String, TadOrder> orderMap;

    public BaseLview(String posId, String date, int adType) {
        this.posId = posId;
        this.date = date;
        this.adType = adType;
    }

    protected abstract TadItem getFallbackItem();

    public abstract JSONArray buildParams();

    public abstract void dispatchResponse();

    public void startLoad() {
        final JSONArray params = buildParams();
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(AdConfig.getInstance().getLviewUrl()
                        + "posid=" + posId + "&date=" + date).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(String.valueOf(params).getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = conn.getInputStream()) {
                    onResponse(Utils.readInputStreamAsString(in));
                }
            } catch (Exception e) {
                SLog.e("BaseLview", "load " + posId + " failed: " + e);
            }
        }, "tad-lview").start();
    }

    public void onResponse(String response) {
        try {
            parse(new JSONObject(response));
        } catch (JSONException e) {
            SLog.e("BaseLview", "answer for " + posId + " unreadable: " + e);
            return;
        }
        dispatchResponse();
    }

    private void parse(JSONObject answer) throws JSONException {
        orderMap = new LinkedHashMap<>();
        JSONArray orders = answer.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            TadOrder order = new TadOrder();
            order.oid = o.getString("oid");
            order.resourceUrl0 = o.optString("image", null);
            order.url = o.optString("url", null);
            orderMap.put(order.oid, order);
        }
        channelAdMap = new LinkedHashMap<>();
        JSONArray channels = answer.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            JSONArray oids = c.getJSONArray("oids");
            String[] orderArray = new String[oids.length()];
            int[] seqArray = new int[oids.length()];
            for (int n = 0; n < orderArray.length; n++) {
                orderArray[n] = oids.getString(n);
                seqArray[n] = n + 1;
            }
            ChannelAdItem item = new ChannelAdItem();
            item.setChannel(c.getString("channel"));
            if (c.getInt("loid") == 19) {
                item.setStandbyAd(new TadItem(orderArray, seqArray, new String[0], c.optString("reqId"), posId));
            }
            channelAdMap.put(item.getChannel(), item);
        }
    }
}
