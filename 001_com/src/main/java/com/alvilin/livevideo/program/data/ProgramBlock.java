/*
 * Holds a titled group of program items filled from JSON by Gson, with access methods that treat a
 * missing item list as empty.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramBlock {
    @SerializedName("title")
    public String title;
    @SerializedName("background")
    public String background;
    @SerializedName("items")
    private List<ProgramItemData> items;

    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null instead of throwing when items is null or index is past the end, e.g. index 3
     * on a two-item list.
     */
    public final ProgramItemData getItem(int index) {
        return items != null && items.size() > index ? items.get(index) : null;
    }

    /**
     * May be null when the JSON had no "items"; getItemCount reports 0 then.
     */
    public final List<ProgramItemData> getItems() {
        return items;
    }
}
