/*
 * Holds one layout module that Gson reads from JSON through the serialized names, and passes it
 * between Android components as a Parcelable. A module carries a list of ModuleDetailBean items
 * and can nest more ModuleBean children, which are parceled recursively through the same CREATOR.
 * The parcel carries no field names, so writeToParcel and the Parcel constructor must keep exactly
 * the same field order and types. A new field has to go into the same position in both.
 */
package com.alvilin.launcher.newui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleBean implements Parcelable {
    @SerializedName("moduleId")
    private String moduleId;
    @SerializedName("templateId")
    private String templateId;
    @SerializedName("title")
    private String title;
    @SerializedName("background")
    private String background;
    @SerializedName("tabId")
    private String tabId;
    @SerializedName("sort")
    private String sort;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("list")
    private List<ModuleDetailBean> list;
    @SerializedName("parentTemplateId")
    private String parentTemplateId;
    @SerializedName("childList")
    private List<ModuleBean> childList = new ArrayList<>(2);
    @SerializedName("combinationArray")
    private int[] combinationArray;
    /**
     * The JSON key is spelled "combinationTmplate", so the payload must use that spelling for Gson
     * to fill this public field.
     */
    @SerializedName("combinationTmplate")
    public String[] combinationTemplate;

    @SerializedName("hide")
    private int hide;

    public void setModuleId(final String moduleId) {
        this.moduleId = moduleId;
    }

    public void setParentTemplateId(final String pId) {
        this.parentTemplateId = pId;
    }

    public ModuleBean() {
        // Unused allocation; the result is discarded.
        new HashMap<>();
    }

    public int getHide() {
        return hide;
    }

    public List<ModuleDetailBean> getList() {
        return list;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getParentTemplateId() {
        return parentTemplateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public String[] getCombinationTemplate() {
        return combinationTemplate;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.moduleId);
        dest.writeString(this.templateId);
        dest.writeString(this.title);
        dest.writeString(this.background);
        dest.writeString(this.tabId);
        dest.writeString(this.sort);
        dest.writeString(this.backgroundColor);
        // Each typed list is written through its elements' own writeToParcel, so the nested
        // ModuleDetailBean and ModuleBean objects keep their own field order.
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.childList);
        dest.writeIntArray(this.combinationArray);
        dest.writeStringArray(this.combinationTemplate);
        dest.writeInt(this.hide);
        dest.writeString(this.parentTemplateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ModuleBean(final Parcel in) {
        // Unused allocation; the result is discarded.
        new HashMap<>();
        this.moduleId = in.readString();
        this.templateId = in.readString();
        this.title = in.readString();
        this.background = in.readString();
        this.tabId = in.readString();
        this.sort = in.readString();
        this.backgroundColor = in.readString();
        // The reads mirror the writes one for one, ending with hide and then parentTemplateId.
        // Swapping any pair would shift every later value.
        this.list = in.createTypedArrayList(ModuleDetailBean.CREATOR);
        this.childList = in.createTypedArrayList(ModuleBean.CREATOR);
        this.combinationArray = in.createIntArray();
        this.combinationTemplate = in.createStringArray();
        this.hide = in.readInt();
        this.parentTemplateId = in.readString();
    }

    public List<ModuleBean> getChildList() {
        return childList;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild ModuleBean instances, including the
     * nested children read in the Parcel constructor.
     */
    public static final Parcelable.Creator<ModuleBean> CREATOR = new ModuleBeanCreator();


    //方便单独设置数据
    public void setList(List<ModuleDetailBean> list) {
        this.list = list;
    }

    public void setTemplateId(String id) {
        this.templateId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildList(List<ModuleBean> childList) {
        this.childList = childList;
    }

    public void setCombinationArray(int[] ints) {
        this.combinationArray = ints;
    }

    public int[] getCombinationArray() {
        return this.combinationArray;
    }

    public void setCombinationTemplate(String[] templates) {
        this.combinationTemplate = templates;
    }
}
