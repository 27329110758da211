/*
 * Describes what a cell or scheduled slot shows and does, as parsed from JSON: images, label,
 * type, an action with string data and free-form extras, a start/end time window, selector images,
 * and integer flags for install, animation and auto play. Helpers turn the 0/1 animation ints into
 * booleans, read typed extras, compute a progress percentage against server time and derive a jpg
 * URL from the animated background. equals and hashCode compare by value, so two separately parsed
 * copies with the same fields are equal.
 */
package com.alvilin.launcher.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.alvilin.common.TimeService;

import java.util.List;
import java.util.Map;

public final class Content {
    @SerializedName("id")
    private String contentId;

    @SerializedName("background")
    private String background;

    @SerializedName("animate_background")
    private String animateBackground;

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

    @SerializedName("extras")
    private Map<String, JsonElement> extras;

    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("selector_list")
    private List<String> selectorList;

    @SerializedName("expand")
    private Map<String, String> expand;

    @SerializedName("title")
    private String title;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("install_flag")
    private int installFlag;

    @SerializedName("is_animate")
    private int isAnimate;

    @SerializedName("auto_play")
    private int autoPlay;

    /**
     * Only the exact value 1 counts as true; 0, a missing key (left at 0 by Gson) and any other
     * number read as false, and isAutoPlay follows the same rule.
     */
    public boolean isAnimate() {
        return isAnimate == 1;
    }

    public boolean isAutoPlay() {
        return autoPlay == 1;
    }

    public Map<String, String> getExpand() {
        return expand;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(final String background) {
        this.background = background;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(final int labelStatus) {
        this.labelStatus = labelStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(final Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the raw element for the name, or null when the extras map is missing or lacks the
     * key.
     */
    public JsonElement getExtra(final String name) {
        return extras == null ? null : extras.get(name);
    }

    public String getExtraString(final String name) {
        final JsonElement extra = extras == null ? null : extras.get(name);
        // Only a JSON string primitive is returned; a number, boolean, object, array or absent key
        // gives null, so {"n": 5} yields null for n rather than "5".
        return extra instanceof JsonPrimitive && ((JsonPrimitive) extra).isString() ? extra.getAsString() : null;
    }

    /**
     * Reports how far server time is through the start/end window as a percent. It returns 0
     * before start, 101 after end and 0 to 100 inclusive in between. It returns -1 when the window
     * is not set up, meaning end is not after start or end is not positive.
     */
    public int getProgress() {
        if (startTime < endTime && endTime > 0) {
            final long time = TimeService.getServerTime();
            if (time < startTime) {
                return 0;
            } else if (time > endTime) {
                return 101;
            } else {
                // Example: start 1000, end 2000, time 1500 gives 500 * 100.0 / 1000 = 50; time
                // 1499 gives 49.9, which the cast cuts to 49, and time equal to end gives 100.
                return (int) ((time - startTime) * 100.0 / (endTime - startTime));
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Content content = (Content) o;

        if (labelStatus != content.labelStatus) return false;
        if (startTime != content.startTime) return false;
        if (endTime != content.endTime) return false;
        if (contentId != null ? !contentId.equals(content.contentId) : content.contentId != null) return false;
        if (background != null ? !background.equals(content.background) : content.background != null) return false;
        if (label != null ? !label.equals(content.label) : content.label != null) return false;
        if (type != null ? !type.equals(content.type) : content.type != null) return false;
        if (url != null ? !url.equals(content.url) : content.url != null) return false;
        if (flag != null ? !flag.equals(content.flag) : content.flag != null) return false;
        if (action != null ? !action.equals(content.action) : content.action != null) return false;
        if (data != null ? !data.equals(content.data) : content.data != null) return false;
        if (extras != null ? !extras.equals(content.extras) : content.extras != null) return false;
        if (animateBackground != null ? !animateBackground.equals(content.animateBackground) : content.animateBackground != null) return false;
        if (isAnimate != content.isAnimate) return false;
        if (autoPlay != content.autoPlay) return false;
        return selectorList != null ? selectorList.equals(content.selectorList) : content.selectorList == null;

    }

    @Override
    public int hashCode() {
        int result = contentId != null ? contentId.hashCode() : 0;
        result = 31 * result + (background != null ? background.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + labelStatus;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (flag != null ? flag.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        // Folds each 64-bit time into 32 bits by XOR of its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (selectorList != null ? selectorList.hashCode() : 0);
        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getInstallFlag() {
        return installFlag;
    }

    public void setInstallFlag(final int installFlag) {
        this.installFlag = installFlag;
    }

    public String getAnimateBackground() {
        return animateBackground;
    }

    /**
     * Returns null for a null or empty animated background; otherwise every ".gif" becomes ".jpg",
     * so banner.gif gives banner.jpg and a name without .gif comes back unchanged.
     */
    public String getAnimateBackgroundJpg() {
        return animateBackground == null || animateBackground.length() == 0
                ? null : animateBackground.replace(".gif", ".jpg");
    }
}
