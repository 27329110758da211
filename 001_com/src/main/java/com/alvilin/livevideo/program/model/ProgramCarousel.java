/*
 * Holds a titled carousel with a background and a Gson-filled list of ProgramInfo, read through
 * accessors that tolerate a missing list.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramCarousel {
    @SerializedName("title")
    public String title;
    @SerializedName("background")
    public String background;
    @SerializedName("items")
    private List<ProgramInfo> items;

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public List<ProgramInfo> getItems() {
        return items;
    }

    /**
     * Null when items is absent or position is not below its size, e.g. position 3 of three items.
     */
    public ProgramInfo getItem(int position) {
        return items != null && items.size() > position ? items.get(position) : null;
    }
}
