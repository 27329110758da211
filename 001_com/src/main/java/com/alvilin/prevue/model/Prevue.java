package com.alvilin.prevue.model;

import com.google.gson.annotations.SerializedName;

/**
 * A trailer as the prevue screen gets it, as JSON, in intent.extra.EXTRA_PREVUE. Its sources are
 * JSON objects in text (site, source, episode_parse_method), the backup tried when the first
 * cannot be played.
 */
public class Prevue {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("category")
    private String category;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("backup_source_url")
    private String backupSourceUrl;
    @SerializedName("definition")
    private int definition;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getBackupSourceUrl() {
        return backupSourceUrl;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
