package com.alvilin.wawa.widget.tvrecycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The linear layout of the wawa lists. */
public class TVLinearLayoutManager extends LinearLayoutManager {

    public TVLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
