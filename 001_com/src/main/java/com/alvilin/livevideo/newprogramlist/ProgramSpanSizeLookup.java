package com.alvilin.livevideo.newprogramlist;

import android.support.v7.widget.GridLayoutManager;

/**
 * Spans of the programme grid (fifteen spans a row): a head (recommended) programme takes five,
 * three a row, and any other programme three, five a row.
 */
class ProgramSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final ReplaceProgramAdapter adapter;

    ProgramSpanSizeLookup(ReplaceProgramAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == 1 ? 5 : 3;
    }
}
