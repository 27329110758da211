/*
 * A history label entry filled by ParameterAgent; compareTo orders labels by ascending index and
 * treats null as equal.
 */
package com.alvilin.common.parameter;

public final class VideoHistoryLabel implements Comparable {

    public String title;
    public int index;
    public String action;
    public String description;

    @Override
    public final int compareTo(Object another) {
        VideoHistoryLabel videoHistoryLabel = (VideoHistoryLabel) another;
        return videoHistoryLabel != null ? index - videoHistoryLabel.index : 0;
    }
}
