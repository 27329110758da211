/*
 * Holds a titled group of program entries mapped from JSON. The accessors guard against a missing
 * items list by giving a count of 0 and null items.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramGroup {
    @SerializedName("title")
    public String title;
    @SerializedName("background")
    public String background;
    
    @SerializedName("items")
    private List<ProgramEntry> items;

    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }
    
    /**
     * Returns null instead of throwing when the list is absent or the index is past its end.
     */
    public final ProgramEntry getItem(int index) {
        if(items != null && items.size() > index) {
            return items.get(index);
        }
        return null;
    }

    /**
     * May return null when the JSON had no items key.
     */
    public final List<ProgramEntry> getItems() {
        return items;
    }
}
