/*
 * Holds the JSON-mapped settings that bind an app entry into a page. These are the page id, insert
 * positions for a first and second line, and the target cell, given both as an x/y position and as
 * one original location number. The insert positions and the cell x have no setters, only reset
 * methods that overwrite them with fixed values.
 */
package com.alvilin.launcher.config;

import com.google.gson.annotations.SerializedName;

public final class AppBindConfig {
    @SerializedName("page_id")
    private String pageId;
    @SerializedName("first_line_insert_position")
    private int firstLineInsertPosition;
    @SerializedName("second_line_insert_position")
    private int secondLineInsertPosition;
    @SerializedName("bind_cell_location")
    private CellPosition bindCellLocation;
    @SerializedName("bind_cell_origin_location")
    private int bindCellOriginLocation;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public int getFirstLineInsertPosition() {
        return firstLineInsertPosition;
    }

    /**
     * Discards whatever the JSON supplied; code has no other way to change this value.
     */
    public void resetFirstLineInsertPosition() {
        firstLineInsertPosition = 2;
    }

    public int getSecondLineInsertPosition() {
        return secondLineInsertPosition;
    }

    public void resetSecondLineInsertPosition() {
        secondLineInsertPosition = 3;
    }

    public CellPosition getBindCellLocation() {
        return bindCellLocation;
    }

    public void setBindCellLocation(final CellPosition bindCellLocation) {
        this.bindCellLocation = bindCellLocation;
    }

    public int getBindCellOriginLocation() {
        return bindCellOriginLocation;
    }

    public void setBindCellOriginLocation(final int bindCellOriginLocation) {
        this.bindCellOriginLocation = bindCellOriginLocation;
    }

    /**
     * Cell coordinates from the bind_cell_location object; y can be set from code but has no
     * getter here, while x can only be read or reset.
     */
    public static final class CellPosition {
        @SerializedName("x")
        private int x;
        @SerializedName("y")
        private int y;

        public int getX() {
            return x;
        }

        public void resetX() {
            x = -1;
        }

        public void setY(final int y) {
            this.y = y;
        }
    }
}
