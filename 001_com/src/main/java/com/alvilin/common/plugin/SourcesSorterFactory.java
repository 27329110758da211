package com.alvilin.common.plugin;

import android.content.Context;

import com.alvilin.plugincenter.livevideo.AbstractSourcesSorter;
import com.alvilin.plugincenter.misc.sourcesorter.VideoSourcesSorter;

/**
 * Makes the sorter that orders a video's sources by site.
 */
public final class SourcesSorterFactory {

    private SourcesSorterFactory() {
    }

    public static AbstractSourcesSorter create(Context context) {
        return new VideoSourcesSorter(context);
    }
}
