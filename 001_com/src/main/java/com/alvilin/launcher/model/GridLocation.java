/*
 * Holds a grid cell's position and span as read from JSON through Gson's short keys, with value
 * equality so that equal locations also hash alike.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

final public class GridLocation {

    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    @SerializedName("w")
    private float width;

    @SerializedName("h")
    private int height;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Sets the span back to one unit, 1f. There is no general width setter, so width changes only
     * through JSON or this call.
     */
    public void resetWidth() {
        this.width = 1f;
    }

    public int getHeight() {
        return height;
    }

    public void resetHeight() {
        this.height = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GridLocation that = (GridLocation) o;

        return (x == that.x)
                && (y == that.y)
                && (Float.compare(that.width, width) == 0)
                && (height == that.height);
    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        // Widths that compare equal under Float.compare also hash alike. floatToIntBits folds
        // every NaN to one bit pattern, and both zeros map to 0 here.
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + height;
        return result;
    }
}
