/*
 * Adds a fixed left gap before each RecyclerView child from adapter position 1 onward. It also
 * sets a top offset, which the constructor fixes at zero.
 */
package com.alvilin.livevideo.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int leftSpacing;
    private final int leftStartPosition;
    private final int topSpacing;
    private final int topStartPosition;

    public SpaceItemDecoration(final int leftSpacing) {
        super();
        this.topSpacing = 0;
        this.topStartPosition = 0;
        this.leftSpacing = leftSpacing;
        // With a spacing of 20, item 0 stays flush and items 1, 2 and so on get a left offset of
        // 20.
        this.leftStartPosition = 1;
    }

    @Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) fails both checks, so such a child keeps its offsets unchanged.
        if(position >= this.leftStartPosition) {
            outRect.left = leftSpacing;
        }
        
        if(position >= this.topStartPosition) {
            outRect.top = topSpacing;
        }
    }
}
