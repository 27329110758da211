/*
 * Read-only holder for seven string fields whose JSON keys are given by @SerializedName, for
 * example corner_tag_type for cornerTagType. It has getters but no setters or constructor logic,
 * so a field stays null unless deserialization fills it.
 */
package app.zone.model;

import com.google.gson.annotations.SerializedName;

public class ProgramInfo {


    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("poster")
    private String poster;

    @SerializedName("background")
    private String background;

    /**
     * The JSON key differs from the field name here, so renaming the field is harmless as long as
     * the annotation value still matches the data.
     */
    @SerializedName("corner_tag_type")
    private String cornerTagType;

    @SerializedName("corner_tag_text")
    private String cornerTagText;

    @SerializedName("category_id")
    private String categoryId;

    public String getBackground(){
        return background;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCornerTagText() {
        return cornerTagText;
    }
    public String getCornerTagType() {
        return cornerTagType;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }
}
