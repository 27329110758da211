/*
 * Gson-mapped description of one program tile: ids, texts, image URLs, corner tag fields and a
 * list of VIP type codes.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramInfo {

    @SerializedName("id")
    public String programId;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("title")
    public String title;
    @SerializedName("infotext")
    public String infoText;
    @SerializedName("poster")
    public String poster;
    @SerializedName("background")
    public String background;
    @SerializedName("mark")
    public String mark;

    @SerializedName("vip_type")
    public ArrayList<Integer> vipType;

    @SerializedName("corner_tag_type")
    public String cornerTagType;

    @SerializedName("corner_tag_text")
    public String cornerTagText;

    /**
     * True only when vip_type was present and contains the value 1. A missing list counts as not
     * VIP.
     */
    public boolean isVip() {
        return vipType != null && vipType.contains(1);
    }
}
