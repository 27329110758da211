/*
 * Per-row click handler that forwards the row's bound program to the adapter's item listener.
 */
package com.alvilin.livevideo.recommend;

import android.view.View;

import com.alvilin.livevideo.recommend.model.RecommendProgram;

class ItemClickListener implements View.OnClickListener {
    final RecommendAdapter adapter;
    final RecommendProgram program;

    ItemClickListener(RecommendAdapter adapter, RecommendProgram program) {
        this.adapter = adapter;
        this.program = program;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so it must be set on the adapter before any tap.
        adapter.itemClickListener.onItemClick(program);
    }
}
