/*
 * Plain mutable holder of options for a live-video listing: source items, a start and size, four
 * show flags, sort, filter, category and tags.
 */
package com.alvilin.common.entity.livevideo;

import com.alvilin.common.api.impl.types.Source;

import java.util.List;

public final class LiveVideoOptions {
    public List<Source> items;
    public int start;
    public int size;
    public boolean showFree;
    public boolean showVip;
    public boolean showNew;
    public boolean showHot;
    public int sortType = 0;
    public int filterType = 0;
    public int category = 0;
    public List<String> tags;
}
