/*
 * Holds the whole launcher layout parsed from JSON: backgrounds, the ordered tabs with their
 * cells, an app bind configuration and the tab that gets first focus. parse deserializes with
 * Gson, then walks the tabs once to stamp each with its list position and pick the focus page.
 * getFocusPageIndex later clamps that choice to a valid tab.
 */
package com.alvilin.launcher.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;

import java.util.List;

public class LauncherConfig {
    @SerializedName("lastModify")
    private String lastModify;

    @SerializedName("background")
    private String background;

    @SerializedName("metro_background")
    private String metroBackground;

    @SerializedName("tabs")
    private List<Tab> tabs;

    @SerializedName("app_bind_config")
    private AppBindConfig appBindConfig;

    @SerializedName("focus_page_index")
    private int focusPageIndex;

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(final String lastModify) {
        this.lastModify = lastModify;
    }

    public String getBackground() {
        return background;
    }

    public String getMetroBackground() {
        return metroBackground;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LauncherConfig that = (LauncherConfig) o;

        if (background != null ? !background.equals(that.background) : that.background != null)
            return false;
        if (metroBackground != null ? !metroBackground.equals(that.metroBackground) : that.metroBackground != null)
            return false;
        return tabs != null ? tabs.equals(that.tabs) : that.tabs == null;
    }

    @Override
    public int hashCode() {
        int result = background != null ? background.hashCode() : 0;
        result = 31 * result + (metroBackground != null ? metroBackground.hashCode() : 0);
        result = 31 * result + (tabs != null ? tabs.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for a null or empty string, for JSON that Gson maps to null, or when parsing
     * throws; the exception is printed and not rethrown.
     */
    public static LauncherConfig parse(final String json) {
        if (StringUtil.isNotEmpty(json)) {
            try {
                final Gson gson = new Gson();
                final LauncherConfig launcherConfig = gson.fromJson(json, LauncherConfig.class);
                if (launcherConfig != null) {
                    List<Tab> tabs = launcherConfig.tabs;
                    if (CollectionUtil.isNotEmpty(tabs)) {
                        for (int i = 0; i < tabs.size(); i++) {
                            Tab tab = tabs.get(i);
                            if (null != tab) {
                                // The index is the list position, so a null entry still takes a
                                // slot, and any index value from the JSON is overwritten.
                                tab.setIndex(i);
                                if (tab.getFocus() > 0) {
                                    // The loop has no break, so the last tab with positive focus
                                    // wins: focus values 0, 1, 1 give 2. If no tab has focus, the
                                    // value read from JSON is kept, or 0 if the key is absent.
                                    launcherConfig.focusPageIndex = i;
                                }
                            }
                        }
                    }
                }

                return launcherConfig;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public AppBindConfig getAppBindConfig() {
        return appBindConfig;
    }

    public void setAppBindConfig(final AppBindConfig appBindConfig) {
        this.appBindConfig = appBindConfig;
    }

    public int getFocusPageIndex() {
        // Falls back to the first tab when the index is negative, past the end, or there are no
        // tabs; with 3 tabs an index of 5 becomes 0.
        return (focusPageIndex < 0 || tabs == null || focusPageIndex >= tabs.size()) ? 0 : focusPageIndex;
    }
}
