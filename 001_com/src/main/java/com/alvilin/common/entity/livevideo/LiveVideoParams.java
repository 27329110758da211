/*
 * Holds paging and load state for a list of live video sources: items, tags, total, hasMore, the
 * refreshing and loading flags, and page, pageSize and offset counters.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.common.api.impl.types.Source;

import java.util.List;

public class LiveVideoParams {
    public int total;
    public List<Source> items;
    public List<String> tags;
    public boolean hasMore;
    public boolean refreshing;
    public boolean loading;
    public int page = 0;
    public int pageSize;
    public int offset = 0;
}
