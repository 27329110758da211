/*
 * Describes one item inside a module, such as a tile's images, texts, action, position and extra
 * data. Gson fills it from the serialized names, and it moves between components as a Parcelable.
 * Only the seventeen string fields and the four int fields go into the parcel, written and read in
 * one fixed order. The data, extras and downloaded fields are not written, so on the receiving
 * side they stay null. Both Parcel methods must change together whenever a field is added or
 * moved.
 */
package com.alvilin.launcher.newui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ModuleDetailBean implements Parcelable {
    /**
     * The JSON key here is all lower case, "backgroundcolor", unlike the field name and unlike the
     * key ModuleBean uses.
     */
    @SerializedName("backgroundcolor")
    private String backgroundColor;
    @SerializedName("background")
    private String background;
    @SerializedName("action")
    private String action;
    @SerializedName("itemId")
    private String itemId;
    @SerializedName("icon")
    private String icon;
    @SerializedName("superscript")
    private String superscript;
    @SerializedName("image")
    private String image;
    @SerializedName("moduleId")
    private String moduleId;
    @SerializedName("sort")
    private String sort;
    @SerializedName("infoText")
    private String infoText;
    @SerializedName("mark")
    private String mark;
    @SerializedName("contentId")
    private String contentId;
    @SerializedName("fieldExtra1")
    private String fieldExtra1;
    @SerializedName("fieldExtra2")
    private String fieldExtra2;
    @SerializedName("fieldExtra3")
    private String fieldExtra3;
    @SerializedName("focusColor")
    private String focusColor;
    @SerializedName("title")
    private String title;
    /**
     * Holds free-form string pairs from the JSON object "data". Gson leaves the map null when the
     * key is absent.
     */
    @SerializedName("data")
    private Map<String, String> data;

    @SerializedName("extras")
    private List<ModuleExtraBean> extras;

    /**
     * These primitive fields stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("resId")
    private int resId;
    @SerializedName("isShow")
    private int isShow;
    /**
     * The JSON keys are the bare "x" and "y", and toString prints them under the same short names.
     */
    @SerializedName("x")
    private int posX;
    @SerializedName("y")
    private int posY;

    /**
     * Set for local apps only; not parceled.
     */
    private String packageName;
    private String downloaded;

    /**
     * Stores the caller's map by reference, so later changes the caller makes to it show through
     * this bean.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getContentId() {
        return contentId;
    }

    public void setFieldExtra2(String fieldExtra2) {
        this.fieldExtra2 = fieldExtra2;
    }

    public void setFieldExtra3(String fieldExtra3) {
        this.fieldExtra3 = fieldExtra3;
    }

    public String getFieldExtra1() {
        return fieldExtra1;
    }

    public String getFieldExtra2() {
        return fieldExtra2;
    }

    public String getFieldExtra3() {
        return fieldExtra3;
    }

    public String getFocusColor() {
        return focusColor;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getInfoText() {
        return infoText;
    }

    /**
     * Despite the boolean-style name, this returns the raw int read from the key "isShow".
     */
    public int isShow() {
        return isShow;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMark() {
        return mark;
    }

    public String getSort() {
        return sort;
    }

    public String getSuperscript() {
        return superscript;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }


    @Override
    public String toString() {
        // Prints every field except packageName and downloaded, labelling backgroundColor, posX
        // and posY under their JSON names.
        return "ModuleDetailBean{" +
                "backgroundcolor='" + backgroundColor + '\'' +
                ", background='" + background + '\'' +
                ", action='" + action + '\'' +
                ", itemId='" + itemId + '\'' +
                ", icon='" + icon + '\'' +
                ", superscript='" + superscript + '\'' +
                ", image='" + image + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", sort='" + sort + '\'' +
                ", infoText='" + infoText + '\'' +
                ", mark='" + mark + '\'' +
                ", contentId='" + contentId + '\'' +
                ", fieldExtra1='" + fieldExtra1 + '\'' +
                ", fieldExtra2='" + fieldExtra2 + '\'' +
                ", fieldExtra3='" + fieldExtra3 + '\'' +
                ", focusColor='" + focusColor + '\'' +
                ", title='" + title + '\'' +
                ", data=" + data +
                ", extras=" + extras +
                ", resId=" + resId +
                ", isShow=" + isShow +
                ", x=" + posX +
                ", y=" + posY +
                '}';
    }

    /**
     * Gson uses this no-argument constructor, so every field starts null or zero until its key is
     * read.
     */
    public ModuleDetailBean() {

    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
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

    public List<ModuleExtraBean> getExtras() {
        return extras;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order of these writes is the wire format: seventeen strings, then resId, isShow,
        // posX and posY as ints.
        dest.writeString(this.backgroundColor);
        dest.writeString(this.background);
        dest.writeString(this.action);
        dest.writeString(this.itemId);
        dest.writeString(this.icon);
        dest.writeString(this.superscript);
        dest.writeString(this.image);
        dest.writeString(this.moduleId);
        dest.writeString(this.sort);
        dest.writeString(this.infoText);
        dest.writeString(this.mark);
        dest.writeString(this.contentId);
        dest.writeString(this.fieldExtra1);
        dest.writeString(this.fieldExtra2);
        dest.writeString(this.fieldExtra3);
        dest.writeString(this.focusColor);
        dest.writeString(this.title);
        dest.writeInt(this.resId);
        dest.writeInt(this.isShow);
        dest.writeInt(this.posX);
        dest.writeInt(this.posY);
    }

    protected ModuleDetailBean(final Parcel in) {
        // Reads must follow exactly the order written above. A mismatch would put, for example,
        // the background string into backgroundColor and shift every later field.
        this.backgroundColor = in.readString();
        this.background = in.readString();
        this.action = in.readString();
        this.itemId = in.readString();
        this.icon = in.readString();
        this.superscript = in.readString();
        this.image = in.readString();
        this.moduleId = in.readString();
        this.sort = in.readString();
        this.infoText = in.readString();
        this.mark = in.readString();
        this.contentId = in.readString();
        this.fieldExtra1 = in.readString();
        this.fieldExtra2 = in.readString();
        this.fieldExtra3 = in.readString();
        this.focusColor = in.readString();
        this.title = in.readString();
        this.resId = in.readInt();
        this.isShow = in.readInt();
        this.posX = in.readInt();
        this.posY = in.readInt();
    }

    /**
     * ModuleBean's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild its
     * item list.
     */
    public static final Parcelable.Creator<ModuleDetailBean> CREATOR = new ModuleDetailBeanCreator();

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
}
