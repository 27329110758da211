/*
 * Models one grid cell of a tab as Gson parses it: an id, a Location, its own Content and an
 * optional url that keys a scheduled replacement content.
 */
package com.alvilin.launcher.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.metro.MetroController;

import java.util.ArrayList;
import java.util.List;

public final class Cell {
    @SerializedName("id")
    private String cellId;

    @SerializedName("location")
    private Location location;

    @SerializedName("content")
    private Content content;

    @SerializedName("url")
    private String url;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(final String cellId) {
        this.cellId = cellId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(final Location location) {
        this.location = location;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(final Content content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Builds the background URLs for this cell. The cell's own content background comes first.
     * Then, if url is non-empty and the controller lookup returns a scheduled content that is
     * active now and has content, that content's background follows. The list holds zero to two
     * entries and may hold null where a content has no background.
     */
    public List<String> getSelectorList() {
        List<String> selectorList = new ArrayList<>();
        if(content != null){
            selectorList.add(content.getBackground());
        }
        if(StringUtil.isNotEmpty(url)){
            ScheduledContent scheduledContent = MetroController.getInstance().getTask(url);
            if(scheduledContent != null && scheduledContent.isActive()){
                if(scheduledContent.getContent() != null){
                    selectorList.add(scheduledContent.getContent().getBackground());
                }
            }
        }
        return selectorList;
    }


}
