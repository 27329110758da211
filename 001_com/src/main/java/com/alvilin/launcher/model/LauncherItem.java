/*
 * Describes one launcher entry read from JSON: its display fields, an action with string data,
 * free-form extras kept as raw JSON, and an optional validity window. Callers read typed values
 * out of extras through getExtra and getStringExtra. getTimeProgress turns the start and end times
 * into a percentage measured against the system clock. Value equality covers the display, action,
 * data, extras, times and selector list.
 */
package com.alvilin.launcher.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.alvilin.common.util.SystemUtil;

import java.util.List;
import java.util.Map;

/**
 * Launcher信息封装类
 */
public class LauncherItem {

    @SerializedName("id")
    private String id;

    // 背景图片
    @SerializedName("background")
    private String background;

    // 标签名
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
     * Kept as raw JsonElement values so that each key can hold any JSON type; the accessors below
     * decide how to read them.
     */
    @SerializedName("extras")
    private Map<String, JsonElement> extras;

    /**
     * Compared directly with SystemUtil.currentTimeMillis() in getTimeProgress, so it must use the
     * same unit and origin as that clock, as must endTime.
     */
    @SerializedName("start_time")
    private long startTime; // 开始生效时间

    @SerializedName("end_time")
    private long endTime; // 生效结束时间

    @SerializedName("selector_list")
    private List<String> selectorList;
    /**
     * Not part of equals or hashCode.
     */
    @SerializedName("expand")
    private Map<String, String> expand;

    public Map<String, String> getExpand() {
        return expand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(int labelStatus) {
        this.labelStatus = labelStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns null both when there are no extras and when the key is absent. Otherwise it returns
     * the stored element without conversion.
     */
    public JsonElement getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    /**
     * Yields a value only for a JSON string primitive. Numbers, booleans, objects, arrays and JSON
     * null all give null, so an extra of 5 reads as null here even though getExtra returns it.
     */
    public String getStringExtra(String key) {
        JsonElement jsonElement = extras == null ? null : extras.get(key);
        String result = null;
        if (jsonElement instanceof JsonPrimitive) {
            if (((JsonPrimitive)jsonElement).isString()) {
                result = jsonElement.getAsString();
            }
        }
        return result;
    }

    /**
     * @return 当前时间在生效时间区间内时的百分比，没有对应的生效时间则返回-1，超过生效时间范围则分别返回0 和101
     */
    public int getTimeProgress() {
        int progress = -1;
        // A window exists only when start is before end and end is positive. Otherwise -1 is
        // returned and the clock is not read.
        if (this.startTime < this.endTime && this.endTime > 0) {
            long now = SystemUtil.currentTimeMillis();
            if (now < this.startTime) {
                progress = 0;
            } else if (now > this.endTime) {
                progress = 101;
            } else {
                // The product is formed in long before the double division. For example, start
                // 1000, end 2000 and now 1250 give 100*250/1000.0 = 25. Now equal to start gives 0
                // and now equal to end gives 100, so 101 marks only times past the end.
                progress = (int)(100 * (now - this.startTime) / (double)(this.endTime - this.startTime));
            }
        }
        return progress;
    }

    /**
     * Compares every serialized field except expand, title, iconUrl and installFlag, so items that
     * differ only in those count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LauncherItem item = (LauncherItem) o;

        return (labelStatus == item.labelStatus)
                && (startTime == item.startTime)
                && (endTime == item.endTime)
                && (id != null ? id.equals(item.id) : item.id == null)
                && (background != null ? background.equals(item.background) : item.background == null)
                && (label != null ? label.equals(item.label) : item.label == null)
                && (type != null ? type.equals(item.type) : item.type == null)
                && (url != null ? url.equals(item.url) : item.url == null)
                && (flag != null ? flag.equals(item.flag) : item.flag == null)
                && (action != null ? action.equals(item.action) : item.action == null)
                && (data != null ? data.equals(item.data) : item.data == null)
                && (extras != null ? extras.equals(item.extras) : item.extras == null)
                && (selectorList != null ? selectorList.equals(item.selectorList) : item.selectorList == null);
    }

    @Override
    public int hashCode() {
        int result;
        result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (background != null ? background.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + labelStatus;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (flag != null ? flag.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        // Folds each 64-bit time into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (selectorList != null ? selectorList.hashCode() : 0);
        return result;
    }

    /**
     * Declared after equals and hashCode and left out of both, like iconUrl and installFlag.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("install_flag")
    private int installFlag;
    

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getInstallFlag() {
        return installFlag;
    }

    public void setInstallFlag(int installFlag) {
        this.installFlag = installFlag;
    }
}
