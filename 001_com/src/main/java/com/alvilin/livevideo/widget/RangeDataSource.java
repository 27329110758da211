/*
 * Declares a lookup returning the VideoInfo entries between two positions.
 */
package com.alvilin.livevideo.widget;

import java.util.List;

import com.alvilin.common.api.impl.types.VideoInfo;

public interface RangeDataSource {

    public List<VideoInfo> getRange(int from, int to);
}
