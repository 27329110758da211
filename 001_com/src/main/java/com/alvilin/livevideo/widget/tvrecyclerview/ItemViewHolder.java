/*
 * Gives the adapters in this package one holder base type that their VH type must extend.
 */
package com.alvilin.livevideo.widget.tvrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
