/*
 * Stores a cell's grid position x/y and its size as read from the keys w and h, with value-based
 * equals, hashCode and a compact toString.
 */
package com.alvilin.launcher.config;

import com.google.gson.annotations.SerializedName;

public final class Location {
    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    @SerializedName("w")
    private float scale;

    @SerializedName("h")
    private int height;

    public int getX() {
        return x;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(final int y) {
        this.y = y;
    }

    /**
     * Returns the value parsed from key w, which is stored in the field named scale.
     */
    public float getWidth() {
        return scale;
    }

    public void resetScale() {
        scale = 1F;
    }

    public int getHeight() {
        return height;
    }

    public void resetHeight() {
        height = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Location location = (Location) o;

        if (x != location.x) return false;
        if (y != location.y) return false;
        if (Float.compare(location.scale, scale) != 0) return false;
        return height == location.height;
    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        // A zero scale adds 0, and any other value adds its raw bit pattern, so the hash stays
        // consistent with the Float.compare check in equals.
        result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + height;
        return result;
    }

    @Override
    public String toString() {
        // Prints as (x,y)-(scale,height), e.g. (2,1)-(1.0,1) after both reset methods when x is 2
        // and y is 1.
        return "(" + x + "," + y + ")-(" + scale + "," + height + ")";
    }
}
