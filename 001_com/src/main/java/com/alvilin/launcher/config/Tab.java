/*
 * Models one launcher page from JSON with its id, label, cells, list position, focus flag and
 * recommend type. Helpers gather every cell's selector URLs or locations into flat lists.
 */
package com.alvilin.launcher.config;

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

    @SerializedName("index")
    private int index;

    @SerializedName("focus")
    private int focus;
    /**
     * 推荐类型tab
     */
    @SerializedName("recommend_type")
    private String recommendType;

    public String getTabId() {
        return tabId;
    }

    public String getLabel() {
        return label;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Returns null rather than an empty list when there are no cells. Otherwise it returns, in
     * order, the selector lists of all non-null cells joined into one list, which may contain
     * nulls.
     */
    public List<String> getSelectorUrls(){
        if(CollectionUtil.isEmpty(cells)){
            return null;
        }

        List<String> selectorUrls = new ArrayList<>();
        for(Cell cell : cells){
            if(cell != null){
                selectorUrls.addAll(cell.getSelectorList());
            }
        }
        return selectorUrls;
    }

    /**
     * Follows the same null-for-no-cells rule. A non-null cell without a location adds a null
     * entry, so the result size equals the number of non-null cells.
     */
    public List<Location> getLocations(){
        if(CollectionUtil.isEmpty(cells)){
            return null;
        }

        List<Location> locations = new ArrayList<>();
        for(Cell cell : cells){
            if(cell != null){
                locations.add(cell.getLocation());
            }
        }
        return locations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Tab tab = (Tab) o;

        return tabId != null ? tabId.equals(tab.tabId) : tab.tabId == null;
    }

    @Override
    public int hashCode() {
        return tabId != null ? tabId.hashCode() : 0;
    }

    public int getFocus() {
        return focus;
    }

    public String getRecommendType() {
        return recommendType;
    }
}
