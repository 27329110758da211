/*
 * A launcher page holding an ordered list of cells, with helpers that gather its cells' image URLs
 * and locations. Identity is the tab id alone, which lets MetroController match a freshly
 * downloaded tab to the page already showing it.
 */
package com.alvilin.launcher.content;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public final class Tab {
    @SerializedName("id")
    private String tabId;

    @SerializedName("label")
    private String label;

    @SerializedName("cells")
    private List<Cell> cells;

    /**
     * Read from JSON but overwritten with the list position by LauncherConfig.parseConfig.
     */
    @SerializedName("index")
    private int index;

    public final String getLabel() {
        return label;
    }

    public final List<Cell> getCells() {
        return cells;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final List<String> collectImageUrls() {
        // Returns null rather than an empty list when there are no cells, so callers must check;
        // null cells are skipped.
        List<String> urlList = null;
        if (!CollectionUtil.isEmpty(cells)) {
            urlList = new ArrayList<String>();
            for (Cell cell : cells) {
                if (cell != null) {
                    urlList.addAll(cell.collectImageUrls());
                }
            }
        }
        return urlList;
    }

    public final List<Location> getLocations() {
        List<Location> locations = null;
        if (!CollectionUtil.isEmpty(cells)) {
            locations = new ArrayList<Location>();
            for (Cell cell : cells) {
                if (cell != null) {
                    // A cell without a location still adds a null entry, so the list can contain
                    // nulls.
                    locations.add(cell.getLocation());
                }
            }
        }
        return locations;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Tab tab = (Tab) o;
        return tabId != null ? tabId.equals(tab.tabId) : tab.tabId == null;
    }

    @Override
    public final int hashCode() {
        return tabId != null ? tabId.hashCode() : 0;
    }
}
