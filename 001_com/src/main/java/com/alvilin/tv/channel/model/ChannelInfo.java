package com.alvilin.tv.channel.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the older live-TV screen: what the channel list gives (id, oid, number, title,
 * icon, resolution, categories, sources, province, visible) and what the viewer adds (source
 * playing, favourite, watch time, clicks, decoder). Written from its callers.
 */
public class ChannelInfo {

    public String id;
    public int oid;
    public int num;
    public String title;
    /** The name shown; the title. */
    public String name;
    public String icon;
    public String resolution;
    public List<String> categories = new ArrayList<String>();
    public List<String> urls = new ArrayList<String>();
    public String province;
    /** false: hidden or deleted on the server. */
    public boolean status = true;

    /** The source playing, one of urls. */
    public String url;
    public boolean favorite;
    /** Seconds watched. */
    public long usedTime;
    public int clickCount;
    public int decoderType;
    /** The guide's channel id: oid. */
    public int programId;
    /** The flag beside the name: the resolution. */
    public String mode;
    public String group;
    public ChannelSource source;

    public ChannelInfo() {
    }

    public ChannelInfo(ChannelInfo other) {
        id = other.id;
        oid = other.oid;
        num = other.num;
        title = other.title;
        name = other.name;
        icon = other.icon;
        resolution = other.resolution;
        categories = new ArrayList<String>(other.categories);
        urls = new ArrayList<String>(other.urls);
        province = other.province;
        status = other.status;
        url = other.url;
        favorite = other.favorite;
        usedTime = other.usedTime;
        clickCount = other.clickCount;
        decoderType = other.decoderType;
        programId = other.programId;
        mode = other.mode;
        group = other.group;
        source = other.source;
    }

    public ChannelInfo(String id, int oid, int num, String title, String icon, String resolution,
            List<String> categories, List<String> urls, String province, boolean status) {
        this.id = id;
        this.oid = oid;
        this.num = num;
        this.title = title;
        this.name = title;
        this.icon = icon;
        this.resolution = resolution;
        this.categories = categories;
        this.urls = urls;
        this.province = province;
        this.status = status;
        this.programId = oid;
        this.mode = resolution;
        this.url = urls.isEmpty() ? null : urls.get(0);
    }

    /** Same channel: same id and number. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelInfo)) {
            return false;
        }
        ChannelInfo other = (ChannelInfo) o;
        return num == other.num && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return num * 31 + (id == null ? 0 : id.hashCode());
    }

    /** The channel as the lists give it, with the viewer's fields. */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("_id", id).put("oid", oid).put("num", num).put("title", title).put("icon", icon)
                    .put("resolution", resolution).put("category", new JSONArray(categories))
                    .put("urls", new JSONArray(urls)).put("province", province).put("status", status)
                    .put("url", url).put("favorite", favorite).put("used_time", usedTime)
                    .put("click_count", clickCount).put("decoder", decoderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static ChannelInfo fromJson(JSONObject o) {
        List<String> categories = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        JSONArray a = o.optJSONArray("category");
        for (int i = 0; a != null && i < a.length(); i++) {
            categories.add(a.optString(i));
        }
        a = o.optJSONArray("urls");
        for (int i = 0; a != null && i < a.length(); i++) {
            urls.add(a.optString(i));
        }
        ChannelInfo c = new ChannelInfo(o.optString("_id"), o.optInt("oid"), o.optInt("num"),
                o.optString("title"), o.optString("icon"), o.optString("resolution"), categories, urls,
                o.optString("province"), o.optBoolean("status", true));
        c.url = o.optString("url", c.url);
        c.favorite = o.optBoolean("favorite");
        c.usedTime = o.optLong("used_time");
        c.clickCount = o.optInt("click_count");
        c.decoderType = o.optInt("decoder");
        return c;
    }
}
