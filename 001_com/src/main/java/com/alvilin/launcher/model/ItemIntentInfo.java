package com.alvilin.launcher.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.alvilin.common.TimeService;
import com.alvilin.launcher.splash.AppContent;

import java.util.Map;

/**
 * What a launcher tile shows and what it starts: look (background, images, label, flag), target
 * (package, class, action, extras) and free parameters. Mapped by Gson.
 */
public class ItemIntentInfo extends AppContent {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("flag")
    private String flag;

    @SerializedName("label_status")
    private int labelStatus;

    @SerializedName("background")
    private String background;

    @SerializedName("left_image")
    private String leftImage;

    @SerializedName("right_image")
    private String rightImage;

    /** 1: the focus image animates only while the tile has focus. */
    @SerializedName("focus_image")
    private int focusImage;

    @SerializedName("class_name")
    private String className;

    @SerializedName("action")
    private String action;

    /** 0: start by package and class; 1: start by action. */
    @SerializedName("action_type")
    private int actionType;

    @SerializedName("system_flag")
    private int systemFlag;

    @SerializedName("extras")
    private Map<String, String> intentExtras;

    @SerializedName("params")
    private JsonObject params;

    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    public String getId() {
        return id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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

    public int getLabelStatus() {
        return labelStatus;
    }

    /** The hint of an app tile is the label it shows on focus. */
    public void setHint(String hint) {
        this.label = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBackgroundUrl() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public String getRightImage() {
        return rightImage;
    }

    /** A tile has a focus image when its animated (right) image is set. */
    public boolean hasFocusImage() {
        return rightImage != null && rightImage.length() > 0;
    }

    public boolean getFocusImage() {
        return focusImage == 1;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The package for app tiles (and tiles without a class), else the activity class. Never null.
     */
    public String getTargetName() {
        String target;
        if ("local_app".equalsIgnoreCase(type) || className == null || className.length() == 0) {
            target = packageName;
        } else {
            target = className;
        }
        return target == null ? "" : target;
    }

    public String getAction() {
        return action;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(int systemFlag) {
        this.systemFlag = systemFlag;
    }

    public int getBindType() {
        return bindType;
    }

    public Map<String, String> getIntentExtras() {
        return intentExtras;
    }

    /** Null when there are no params or the key is absent. */
    public JsonElement getParam(String name) {
        return params == null ? null : params.get(name);
    }

    /** Only JSON strings come back; numbers, objects and arrays give null. */
    public String getStringParam(String name) {
        JsonElement param = getParam(name);
        return param instanceof JsonPrimitive && ((JsonPrimitive) param).isString() ? param.getAsString() : null;
    }

    /**
     * Percent of the start_time..end_time window passed, on server time: -1 without a window, 0
     * before it, 101 after it.
     */
    public int getProgress() {
        if (startTime < endTime && endTime > 0) {
            long time = TimeService.getServerTime();
            if (time < startTime) {
                return 0;
            } else if (time > endTime) {
                return 101;
            } else {
                return (int) ((time - startTime) * 100.0 / (endTime - startTime));
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemIntentInfo that = (ItemIntentInfo) o;
        return labelStatus == that.labelStatus && focusImage == that.focusImage
                && actionType == that.actionType && systemFlag == that.systemFlag
                && bindType == that.bindType && startTime == that.startTime && endTime == that.endTime
                && same(id, that.id) && same(itemId, that.itemId) && same(type, that.type)
                && same(flag, that.flag) && same(label, that.label) && same(title, that.title)
                && same(background, that.background) && same(leftImage, that.leftImage)
                && same(rightImage, that.rightImage) && same(iconUrl, that.iconUrl)
                && same(packageName, that.packageName) && same(className, that.className)
                && same(action, that.action) && same(intentExtras, that.intentExtras)
                && same(params, that.params);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (background != null ? background.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
