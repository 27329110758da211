// Stands in for the TV SDK's paged horizontal list (not in the tree): the episode row shows one
// page of its EpisodeBaseAdapter at a time, and the adapter turns the pages.
package com.tencent.ktsdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PageHListView extends HListView {
    public PageHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
