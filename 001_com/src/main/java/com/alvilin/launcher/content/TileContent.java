/*
 * Content shown in one tile: display fields, launch data, free-form JSON extras and an optional
 * display window. Gson fills every field. getExtra and getExtraText read the extras map without
 * failing when it is absent, and getDisplayProgress turns the window into a percentage using
 * SystemUtil.currentTimeMillis(). equals and hashCode cover most fields, so two copies of the same
 * tile compare equal, but expand and clusterFlag take no part in either.
 */
package com.alvilin.launcher.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.alvilin.common.util.SystemUtil;

import java.util.List;
import java.util.Map;

public class TileContent {
    @SerializedName("id")
    private String tileId;

    @SerializedName("background")
    private String background;

    @SerializedName("label")
    private String label;

    @SerializedName("label_status")
    private int labelStatus;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    @SerializedName("flag")
    private String flag;

    @SerializedName("action")
    private String action;

    @SerializedName("data")
    private Map<String, String> data;

    /**
     * Values stay as raw JsonElement, so an extra can be a string, number, object or array;
     * callers decide how to read it.
     */
    @SerializedName("extras")
    private Map<String, JsonElement> extras;

    /**
     * Both times are compared with SystemUtil.currentTimeMillis(); left at 0 when absent from
     * JSON, which disables progress.
     */
    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("selector_list")
    private List<String> selectorList;

    @SerializedName("expand")
    private Map<String, String> expand;

    @SerializedName("cluster_flag")
    private String clusterFlag;

    public final Map<String, String> getExpand() {
        return expand;
    }

    public final String getClusterFlag() {
        return clusterFlag;
    }

    public final String getTileId() {
        return tileId;
    }

    public final String getBackground() {
        return background;
    }

    public final String getLabel() {
        return label;
    }

    public final int getLabelStatus() {
        return labelStatus;
    }

    public final String getType() {
        return type;
    }

    public final String getFlag() {
        return flag;
    }

    public final String getAction() {
        return action;
    }

    public final Map<String, String> getData() {
        return data;
    }

    public final JsonElement getExtra(String key) {
        // Null when there is no extras map or no entry for the key.
        return extras == null ? null : extras.get(key);
    }

    public final String getExtraText(String key) {
        JsonElement value = (extras == null ? null : extras.get(key));
        // Only primitives give text, and toString returns their JSON form, so a string comes back
        // quoted, "abc" rather than abc, while the number 5 comes back as 5; objects, arrays and
        // JSON null give null.
        return (value instanceof JsonPrimitive) ? (value.toString()) : null;
    }

    /**
     * Returns -1 when there is no valid window (end not after start, or end not positive), 0
     * before the start, 101 after the end, which stays distinct from the 100 reached exactly at
     * the end, and otherwise the elapsed percentage truncated toward zero.
     */
    public final int getDisplayProgress() {
        if (!(startTime < endTime && endTime > 0)) {
            return -1;
        } else {
            final long currentTimeMillis = SystemUtil.currentTimeMillis();
            if (currentTimeMillis < startTime) {
                return 0;
            } else if (currentTimeMillis > endTime) {
                return 101;
            } else {
                // The multiplication by 100.0 happens in double, so the fraction survives until
                // the cast: start 1000, end 2000, now 1500 gives 500 * 100.0 / 1000 = 50.0 and
                // returns 50, while now 1999 gives 99.9 and returns 99.
                final double progress = (currentTimeMillis - startTime) * 100.0
                        / (endTime - startTime);
                return (int) progress;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TileContent that = (TileContent) o;
        // The primitive fields are compared before the strings and collections, and the first
        // difference returns false.
        if (labelStatus != that.labelStatus)
            return false;
        if (startTime != that.startTime)
            return false;
        if (endTime != that.endTime)
            return false;
        if (tileId != null ? !tileId.equals(that.tileId) : that.tileId != null)
            return false;
        if (background != null ? !background.equals(that.background) : that.background != null)
            return false;
        if (label != null ? !label.equals(that.label) : that.label != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        if (flag != null ? !flag.equals(that.flag) : that.flag != null)
            return false;
        if (action != null ? !action.equals(that.action) : that.action != null)
            return false;
        if (data != null ? !data.equals(that.data) : that.data != null)
            return false;
        if (extras != null ? !extras.equals(that.extras) : that.extras != null)
            return false;
        return selectorList != null ? selectorList.equals(that.selectorList)
                : that.selectorList == null;
    }

    /**
     * Folds the same fields as equals through the usual multiply-by-31 chain; each long time is
     * reduced to an int by xoring its high and low halves, so objects equal under equals share a
     * hash.
     */
    @Override
    public int hashCode() {
        int result = tileId != null ? tileId.hashCode() : 0;
        result = 31 * result + (background != null ? background.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + labelStatus;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (flag != null ? flag.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (selectorList != null ? selectorList.hashCode() : 0);
        return result;
    }
}
