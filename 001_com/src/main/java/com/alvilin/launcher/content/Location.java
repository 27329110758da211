/*
 * Grid placement of a cell read from the short JSON keys x, y, w and h, with value equality over
 * all four fields so placements can be compared and used as hash keys.
 */
package com.alvilin.launcher.content;

import com.google.gson.annotations.SerializedName;

public final class Location {
    @SerializedName("x")
    private int left;

    @SerializedName("y")
    private int top;

    /**
     * The only float field, so a width may be fractional while left, top and height are whole
     * numbers.
     */
    @SerializedName("w")
    private float width;

    @SerializedName("h")
    private int height;

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final float getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Location location = (Location) o;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return left == location.left && top == location.top
                && Float.compare(location.width, width) == 0 && height == location.height;
    }

    @Override
    public final int hashCode() {
        int result = left;
        result = 31 * result + top;
        // 0.0f hashes to 0, while -0.0f goes through floatToIntBits and gives a different value,
        // which matches equals treating them as different.
        result = 31 * result + (width != 0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + height;
        return result;
    }
}
