/*
 * Models the launcher's whole configuration as parsed from JSON: the backgrounds, the list of tab
 * groups and a page-binding section. parseConfig builds it with Gson and then walks the tabs once.
 * It stamps each tab with its list position and notes which tab should take focus.
 * getFocusPageIndex only reports that result, so it stays 0 for objects built any other way.
 */
package com.alvilin.launcher.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.List;

/**
 * Launcher配置
 */
public class LauncherConfig {

    // 配置的更新时间
    @SerializedName("lastModify")
    private String lastModify;

    @SerializedName("background")
    private String background;

    // Metro界面背景图
    @SerializedName("metro_background")
    private String metroBackground;

    // Launcher的所有分组
    @SerializedName("tabs")
    private List<RecommendGroup> tabs;

    @SerializedName("app_bind_config")
    private PageConfig appBindConfig;

    @SerializedName("focus_page_index")
    private int focusPageIndex;

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getBackground() {
        return background;
    }

    public String getMetroBackground() {
        return metroBackground;
    }

    public List<RecommendGroup> getTabs() {
        return tabs;
    }

    /**
     * Only the two backgrounds and the tabs list take part. Configs that differ just in
     * lastModify, appBindConfig or focusPageIndex compare equal, and hashCode mirrors this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LauncherConfig that = (LauncherConfig) o;

        return (background != null ? background.equals(that.background) : that.background == null)
                && (metroBackground != null ? metroBackground.equals(that.metroBackground) : that.metroBackground == null)
                && (tabs != null ? tabs.equals(that.tabs) : that.tabs == null);
    }

    @Override
    public int hashCode() {
        int result = background != null ? background.hashCode() : 0;
        result = 31 * result + (metroBackground != null ? metroBackground.hashCode() : 0);
        result = 31 * result + (tabs != null ? tabs.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for null or empty input and for JSON that Gson fails to parse, after printing
     * the stack trace, so callers must check for null.
     */
    public static LauncherConfig parseConfig(String json) {
        if (StringUtil.isNotEmpty(json)) {
            try {
                LauncherConfig config = new Gson().fromJson(json, LauncherConfig.class);
                if (config != null) {
                    List<RecommendGroup> tabs = config.tabs;
                    if (CollectionUtil.isNotEmpty(tabs)) {
                        // Null entries are skipped but still use up an index. When several tabs
                        // have focus above 0, the last one wins: tabs with focus 0, 1 and 2 get
                        // indexes 0, 1 and 2, and focusPageIndex becomes 2. With no such tab it
                        // keeps 0.
                        for (int i = 0; i < tabs.size(); i++) {
                            RecommendGroup tabItem = tabs.get(i);
                            if (tabItem!=null){
                                tabItem.setIndex(i);
                                // 记录预设获取焦点的页面
                                if(tabItem.getFocus() > 0) {
                                    config.focusPageIndex = i;
                                }
                            }
                        }
                    }
                }
                return config;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public PageConfig getAppBindConfig() {
        return appBindConfig;
    }

    public void setAppBindConfig(PageConfig appBindConfig) {
        this.appBindConfig = appBindConfig;
    }

    // 返回需要获取焦点的页面
    public int getFocusPageIndex() {
        return focusPageIndex;
    }
}
