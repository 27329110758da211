package com.alvilin.livevideo.widget.tvrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder of the category adapters; subclasses attach their click and focus handling to
 * itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
