/*
 * Maps one page section from JSON through Gson: title, style, position, action, show count, a
 * recommend flag and its SectionItem entries. Gson alone sets the private fields and the getters
 * read them; a missing key leaves an object field null and an int field 0.
 */
package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * section对象
 */
public class LiveVideoSection {
    @SerializedName("title")
    private String title;
    @SerializedName("style")
    private String style; // 栏目样式
    @SerializedName("position")
    private int position;
    @SerializedName("action")
    private String action;
    @SerializedName("showCount")
    private int showCount;
    @SerializedName("is_recommend")
    private int recommend;
    /**
     * Null when the JSON has no items key, so callers of getItems must allow null.
     */
    @SerializedName("items")
    private List<SectionItem> items;

    public String getAction() {
        return action;
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Comparing from the constant makes a null style return false instead of throwing.
     */
    public boolean isSubject() {
        return "subject".equals(this.style);
    }

    /**
     * Only is_recommend 1 counts; a missing key or any other value gives false.
     */
    public boolean isRecommend() {
        return 1 == recommend;
    }

    public static class SectionItem {
        @SerializedName("_id")
        private String id;
        @SerializedName("type")
        private String type;
        @SerializedName("category_id")
        private int categoryId;
        @SerializedName("title")
        private String title;
        @SerializedName("poster")
        private String poster;
        @SerializedName("icon")
        private String icon;
        /**
         * Declared as Object, so Gson fills it with whatever the JSON holds: maps for objects,
         * lists for arrays, doubles for numbers, or strings and booleans.
         */
        @SerializedName("extra")
        private Object extra;
        /**
         * Kept as the string that was sent; no number parsing happens here.
         */
        @SerializedName("score")
        private String score;
        @SerializedName("name_id")
        private String nameId;

        public int getCategoryId() {
            return categoryId;
        }

        public Object getExtra() {
            return extra;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getNameId() {
            return nameId;
        }

        public String getPoster() {
            return poster;
        }

        public String getScore() {
            return score;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
