/*
 * Root of the launcher layout JSON: two background URLs and an ordered list of tabs. parseConfig
 * builds it with Gson and stamps each tab with its list position. equals and hashCode compare only
 * background, metroBackground and tabs, so two configs differing only in lastModify count as the
 * same layout.
 */
package com.alvilin.launcher.content;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.List;

public class LauncherConfig {

    /**
     * Left out of equals and hashCode; filled from JSON or set later through setLastModify by the
     * code that fetched the config.
     */
    @SerializedName("lastModify")
    private String lastModify;

    public final String getLastModify() {
        return lastModify;
    }

    public final void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    @SerializedName("background")
    private String background;

    public final String getBackground() {
        return background;
    }

    @SerializedName("metro_background")
    private String metroBackground;

    public final String getMetroBackground() {
        return metroBackground;
    }

    @SerializedName("tabs")
    private List<Tab> tabs;

    public final List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LauncherConfig metro = (LauncherConfig) o;
        // Tab lists match when they have the same size and the same tab ids in the same order,
        // because Tab.equals looks only at the id.
        return (background != null ? background.equals(metro.background)
                : metro.background == null)
                && (metroBackground != null ? metroBackground.equals(metro.metroBackground)
                        : metro.metroBackground == null)
                && (tabs != null ? tabs.equals(metro.tabs) : metro.tabs == null);
    }

    @Override
    public int hashCode() {
        int result = background != null ? background.hashCode() : 0;
        result = 31 * result + (metroBackground != null ? metroBackground.hashCode() : 0);
        result = 31 * result + (tabs != null ? tabs.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for null or empty input and when Gson throws on malformed JSON or a type
     * mismatch; the exception is printed, not rethrown.
     */
    public static LauncherConfig parseConfig(String json) {
        LauncherConfig metro = null;
        if (StringUtil.isNotEmpty(json)) {
            try {
                Gson gson = new Gson();
                metro = (gson.fromJson(json, LauncherConfig.class));
                if (metro != null) {
                    List<Tab> tabs = metro.tabs;
                    if (CollectionUtil.isNotEmpty(tabs)) {
                        // Any index from the JSON is overwritten by the position, e.g. tabs [a,
                        // null, c] get indexes 0 and 2; the null entry keeps its slot but gets
                        // nothing.
                        for (int i = 0; i < tabs.size(); i++) {
                            Tab tab = tabs.get(i);
                            if (tab != null) {
                                tab.setIndex(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                metro = null;
                e.printStackTrace();
            }
        }
        return metro;
    }
}
