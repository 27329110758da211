/*
 * Holds one program entry, mapping JSON keys such as "poster" and "infotext" onto fields through
 * Gson's @SerializedName; it has no logic of its own.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ProgramItemData {
    @SerializedName("id")
    public String id;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("title")
    public String title;
    @SerializedName("infotext")
    public String infoText;
    @SerializedName("poster")
    public String posterUrl;
    @SerializedName("background")
    public String background;
    /**
     * A list because "vip_type" arrives as an array of integers; null when the key is absent.
     */
    @SerializedName("vip_type")
    public ArrayList<Integer> vipType;
    @SerializedName("corner_tag_type")
    public String cornerTagType;
    @SerializedName("corner_tag_text")
    public String cornerTagText;
}
