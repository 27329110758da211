/*
 * Places one launcher item on the grid. It pairs a GridLocation with its LauncherItem content and
 * an optional url, which is the key for scheduled content held by MetroController. getLabels
 * gathers background values from both sources for display.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.metro.MetroController;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于UI显示的数据封装类
 */
public final class LayoutItem {

    @SerializedName("id")
    private String id;

    @SerializedName("location")
    private GridLocation location;

    @SerializedName("content")
    private LauncherItem content;

    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GridLocation getLocation() {
        return location;
    }

    public void setLocation(GridLocation location) {
        this.location = location;
    }

    public LauncherItem getContent() {
        return content;
    }

    public void setContent(LauncherItem content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when the location's height is 2 or its y is 2. A missing location never counts as
     * fixed.
     */
    public boolean isFixedPlacement() {
        return this.location != null
                && (this.location.getHeight() == 2 || this.location.getY() == 2);
    }
    /**
     * The list holds background strings: the content's first, then the scheduled one. Content with
     * no background still adds a null entry.
     */
    public List<String> getLabels() {
        List<String> labelList = new ArrayList<String>();
        if (this.content != null) {
            labelList.add(this.content.getBackground());
        }
        if (StringUtil.isNotEmpty(this.url)) {//存在url，说明可以配置activate数据
            com.alvilin.launcher.config.ScheduledContent dynamicData = MetroController.getInstance().getTask(this.url);
            // The scheduled background is added only when a task exists for the url, reports
            // itself active and carries content. Otherwise the list keeps just the static entry.
            if (dynamicData != null && dynamicData.isActive() && dynamicData.getContent() != null) {//匹配时间成功
                labelList.add(dynamicData.getContent().getBackground());
            }
        }
        return labelList;
    }
}
