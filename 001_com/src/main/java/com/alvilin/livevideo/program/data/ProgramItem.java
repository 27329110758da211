package com.alvilin.livevideo.program.data;

import java.util.List;

/**
 * A programme entry of the video models (MediaItem, VideoDetail): the type ids it carries.
 */
public interface ProgramItem {
    List<Integer> getTypeList();
}
