package com.alvilin.livevideo.widget;

import com.alvilin.common.api.impl.types.Video;

import java.util.List;

/**
 *
 * provider item list by start and end position
 *
 */

public interface PageItemSource {
    /**
     * Gets a list of items.
     *
     * @param startPosition startPosition
     * @param endPosition endPosition
     */
    public List<Video> loadItems(int startPosition, int endPosition);
}
