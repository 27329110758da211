/*
 * Mutable paging state for one video list: refresh/load flags, page size and index,
 * offset/limit/total counters, and the loaded VideoSource items and tags.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.common.api.impl.types.VideoSource;

import java.util.List;

public final class VideoListState {
    public boolean enabled;
    public boolean refreshing = false;
    public boolean loading;
    public boolean hasMore;
    public int pageSize;
    public int pageIndex;
    public int offset = 0;
    public int limit = 0;
    public int total = 0;
    public List<VideoSource> items;
    public List<String> tags;
}
