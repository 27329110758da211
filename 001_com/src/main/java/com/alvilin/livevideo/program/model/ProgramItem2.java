/*
 * Holds one program entry as parsed by Gson, each field filled from the JSON key named in its
 * annotation; string fields stay null when their key is absent.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

public class ProgramItem2 {

    @SerializedName("_id")
    public String itemId;
    
    /**
     * Read as an int, so the JSON value must be numeric.
     */
    @SerializedName("category_id")
    public int categoryId;
    
    @SerializedName("title")
    public String title;
    
    @SerializedName("infotext")
    public String infoText;
    
    @SerializedName("recommend_mark")
    public String recommendMark;
    
    /**
     * 角标文本
     */
    @SerializedName("corner_tag_text")
    public String cornerTagText;
    
    /**
     * 角标类型： 如按钮:蓝、红、绿、黄、紫
     */
    @SerializedName("corner_tag_type")
    public String cornerTagType;
    
    /**
     * 竖图
     */
    @SerializedName("poster")
    public String poster;
    
    /**
     * 横图
     */
    @SerializedName("cover_image")
    public String coverImage;

    /**
     * 点播ID
     */
    @SerializedName("link_item_id")
    public String linkItemId;
}
