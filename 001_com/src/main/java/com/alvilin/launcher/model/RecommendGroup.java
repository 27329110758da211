/*
 * Maps one recommendation group from JSON through Gson. It exposes its cells' labels and grid
 * locations as flat lists, and two groups are equal when their ids match.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public final class RecommendGroup {
    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    @SerializedName("recommend_type")
    private String recommendType;

    @SerializedName("cells")
    private List<LayoutItem> cells;

    @SerializedName("index")
    private int index;

    @SerializedName("focus")
    private int focus;

    public final String getId() {
        return id;
    }

    public final String getLabel() {
        return label;
    }

    public final List<LayoutItem> getCells() {
        return cells;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns null for missing or empty cells. Otherwise it joins the labels of each non-null cell
     * in order: cells with [a, b] and [c] give [a, b, c].
     */
    public final List<String> getCellIds() {
        if (CollectionUtil.isEmpty(cells)) {
            return null;
        }

        List<String> ids = new ArrayList<String>();
        for (LayoutItem item : cells) {
            if (item != null) {
                ids.addAll(item.getLabels());
            }
        }
        return ids;
    }

    /**
     * Adds one location per non-null cell, in cell order, including any null location.
     */
    public final List<GridLocation> getCellItems() {
        if (CollectionUtil.isEmpty(cells)) {
            return null;
        }

        List<GridLocation> items = new ArrayList<GridLocation>();
        for (LayoutItem item : cells) {
            if (item != null) {
                items.add(item.getLocation());
            }
        }
        return items;
    }

    /**
     * Compares ids only, so two groups with null ids are equal; hashCode uses the same field to
     * stay consistent.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendGroup that = (RecommendGroup) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public final int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public final int getFocus() {
        return focus;
    }

    public final String getRecommendType() {
        return recommendType;
    }
}
