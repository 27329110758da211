package com.alvilin.livevideo.adapter;

import android.content.Context;

import com.alvilin.common.api.impl.types.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium section's poster row: the programme list's poster adapter, filled with a label's
 * first page and then with the pages that follow.
 */
public class ProgramAdapter extends ProgramListAdapter {

    public ProgramAdapter(Context context) {
        super(context);
    }

    public void setData(List<Video> items) {
        clearData();
        appendData(items);
    }

    /**
     * Takes the label's list so far (the controller adds each page to it) and shows the items
     * not shown yet.
     */
    public void appendData(List<Video> items) {
        if (items != null && items.size() > getCount()) {
            addPrograms(new ArrayList<Video>(items.subList(getCount(), items.size())));
        }
    }

    public void clearData() {
        clearAll();
    }

    /** While the row flies by, poster requests wait; they resume when it settles. */
    public void setFastScrolling(boolean fast) {
        if (fast) {
            requestManager.pauseRequests();
        } else {
            requestManager.resumeRequests();
        }
    }

    public void refreshVisibleItems() {
        notifyDataSetChanged();
    }

    /** Preloads the posters of positions start to end (the direction of travel aside). */
    public void preloadImages(int start, int end, int direction) {
        for (int i = Math.max(0, start); i < Math.min(end, getCount()); i++) {
            requestManager.load(((Video) getItem(i)).poster).apply(requestOptions).preload();
        }
    }
}
