package com.alvilin.livevideo.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for the episode rows: items in the first column get the left offset and every later one
 * the space; items in the first row get the top offset and the others the space. Rows is the
 * number of items stacked per column (1 for a single row).
 */
public class EpisodeItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int space;
    private final int rows;

    public EpisodeItemDecoration(int left, int top, int space, int rows) {
        this.left = left;
        this.top = top;
        this.space = space;
        this.rows = rows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position < rows ? left : space;
        outRect.top = position % rows == 0 ? top : space;
    }
}
