package com.alvilin.launcher.newui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The modules (rows) of one tab, as the tab response delivers them. Passed between threads as a
 * Parcelable.
 */
public class BaseModuleBean implements Parcelable {
    @SerializedName("tabId")
    private String tabId;
    @SerializedName("tabName")
    private String tabName;
    @SerializedName("modules")
    private List<ModuleBean> list;
    /** The page background of a recommend list (NewRecommendListActivity); read from the response only. */
    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    public BaseModuleBean() {
    }

    protected BaseModuleBean(Parcel in) {
        tabId = in.readString();
        tabName = in.readString();
        list = in.createTypedArrayList(ModuleBean.CREATOR);
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<ModuleBean> getList() {
        return list;
    }

    public void setList(List<ModuleBean> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabId);
        dest.writeString(tabName);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BaseModuleBean> CREATOR = new Parcelable.Creator<BaseModuleBean>() {
        @Override
        public BaseModuleBean createFromParcel(Parcel source) {
            return new BaseModuleBean(source);
        }

        @Override
        public BaseModuleBean[] newArray(int size) {
            return new BaseModuleBean[size];
        }
    };
}
