/*
 * One tile slot of a tab, filled by Gson, that reports whether it occupies a large position and
 * gathers the background image URLs to preload, taking them from its own content and, for a slot
 * with a url, from the scheduled item MetroController has cached under that url.
 */
package com.alvilin.launcher.content;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.task.MetroController;

import java.util.ArrayList;
import java.util.List;

public final class Cell {
    @SerializedName("id")
    private String cellId;

    @SerializedName("location")
    private Location location;

    @SerializedName("content")
    private TileContent content;

    @SerializedName("url")
    private String url;

    public final String getCellId() {
        return cellId;
    }

    public final Location getLocation() {
        return location;
    }

    public final TileContent getContent() {
        return content;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * True when the height is 2 or the top is 2; a cell without a location is never large.
     */
    public final boolean isLargeCell() {
        return location != null && (location.getHeight() == 2 || location.getTop() == 2);
    }

    /**
     * Own content background comes first and may be null; the linked item's background is added
     * only when that item is cached, active and has content, so the list holds zero, one or two
     * entries.
     */
    public final List<String> collectImageUrls() {
        List<String> urlList = new ArrayList<String>();
        if (content != null) {
            urlList.add(content.getBackground());
        }

        // 外链推荐位
        if (StringUtil.isNotEmpty(url)) {
            ScheduledItem item = MetroController.getInstance().getItemData(url);
            if (item != null && item.isActive() && item.getContent() != null) {
                urlList.add(item.getContent().getBackground());
            }
        }
        return urlList;
    }
}
