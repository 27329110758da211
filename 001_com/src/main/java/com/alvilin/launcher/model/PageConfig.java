/*
 * Holds the JSON page-binding settings for a launcher page: its id, two insert positions, and
 * where a bound cell sits, both as a grid cell and as an origin index. The reset methods write
 * fixed values rather than reading any other state.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

public final class PageConfig {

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

    /**
     * A nested x/y pair for the bound cell; x can be read and reset, while y can only be set.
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
            // Writes -1 rather than the 0 an omitted field keeps after parsing.
            this.x = -1;
        }


        public void setY(int y) {
            this.y = y;
        }
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getFirstLineInsertPosition() {
        return firstLineInsertPosition;
    }

    /**
     * Resets to the fixed value 2, while resetSecondLineInsertPosition uses 3, so the two defaults
     * differ.
     */
    public void resetFirstLineInsertPosition() {
        this.firstLineInsertPosition = 2;
    }

    public int getSecondLineInsertPosition() {
        return secondLineInsertPosition;
    }

    public void resetSecondLineInsertPosition() {
        this.secondLineInsertPosition = 3;
    }

    public CellPosition getBindCellLocation() {
        return bindCellLocation;
    }

    public void setBindCellLocation(CellPosition bindCellLocation) {
        this.bindCellLocation = bindCellLocation;
    }

    public int getBindCellOriginLocation() {
        return bindCellOriginLocation;
    }

    public void setBindCellOriginLocation(int bindCellOriginLocation) {
        this.bindCellOriginLocation = bindCellOriginLocation;
    }
}
