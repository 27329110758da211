/*
 * Holds one program tile as Gson maps it from JSON keys. Every field is a String except vipTypes,
 * a list of integers, so ids and is_series keep their raw text form.
 */
package com.alvilin.livevideo.program.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ProgramEntry {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("infotext")
    public String infoText;

    @SerializedName("poster")
    public String poster;

    @SerializedName("background")
    public String background;

    @SerializedName("is_series")
    public String isSeries;

    @SerializedName("corner_tag_type")
    public String cornerTagType;

    @SerializedName("corner_tag_text")
    public String cornerTagText;

    @SerializedName("vip_type")
    public ArrayList<Integer> vipTypes;
}
