/*
 * Gson model of one video section: position, title, style, action, item list, a numeric
 * is_recommend flag and showCount. Each SectionItem carries display strings, a category id, an
 * untyped extra payload and stat_info parsed into SectionExpand. Every field is read through
 * getters only. The methods isRecommend and isSubject turn raw values into booleans.
 */
package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class VideoSection {
    @SerializedName("position")
    private int position;
    @SerializedName("title")
    private String title;
    @SerializedName("style")
    private String style;
    @SerializedName("action")
    private String action;
    @SerializedName("items")
    private List<SectionItem> items;
    /**
     * Parsed from an item's stat_info object; only its expand key is mapped, as a string-to-string
     * map.
     */
    public static final class SectionExpand {
        // stat_info
        @SerializedName("expand")
        public Map<String, String> expand;
    }
    public static final class SectionItem {
        @SerializedName("_id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("poster")
        private String poster;
        @SerializedName("score")
        private String score;
        @SerializedName("type")
        private String type;
        @SerializedName("icon")
        private String icon;
        /**
         * Stays 0 when category_id is absent from the JSON.
         */
        @SerializedName("category_id")
        private int categoryId;
        /**
         * Declared as Object, so Gson yields generic maps, lists, strings, booleans or doubles
         * depending on the JSON, and callers must cast.
         */
        @SerializedName("extra")
        private Object extra;
        @SerializedName("stat_info")
        private SectionExpand statInfo;
        public final String getId() {
            return id;
        }
        public final String getTitle() {
            return title;
        }
        public final String getPoster() {
            return poster;
        }
        public final String getScore() {
            return score;
        }
        public final String getType() {
            return type;
        }
        public final String getIcon() {
            return icon;
        }
        public final int getCategoryId() {
            return categoryId;
        }
        public final SectionExpand getStatInfo() {
            return statInfo;
        }
        public final Object getExtra() {
            return extra;
        }
    }
    
    public final boolean isRecommend(){
        // Only the value 1 counts; 0, a missing key (left as 0) or any other number gives false.
        return 1 == recommend; 
    }
    
    public final boolean isSubject(){
       // Exact, case-sensitive match; a null style gives false because the literal is the
       // receiver.
       return "subject".equals(style);
    }
    
    @SerializedName("is_recommend")
    private int recommend;
 
    /**
     * This key is camelCase, unlike the snake_case is_recommend, so the JSON must use that exact
     * spelling.
     */
    @SerializedName("showCount")
    private int showCount;
    
    public final int getPosition() {
        return position;
    }
    public final String getTitle() {
        return title;
    }
    public final String getStyle() {
        return style;
    }
    public final String getAction() {
        return action;
    }
    /**
     * Returns the parsed list itself, or null if the JSON had no items key.
     */
    public final List<SectionItem> getItems() {
        return items;
    }
    public final int getShowCount() {
        return showCount;
    }
   
}
