/*
 * Holds poster, title and mark views for a RecyclerView item.
 */
package com.alvilin.livevideo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.livevideo.R;

public class BilingualHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.poster)
    public ImageView poster;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.mark)
    public ImageView mark;

    public BilingualHolder(View itemView) {
        super(itemView);
        // ButterKnife fills the annotated fields here, so they are set once the constructor
        // returns.
        ButterKnife.bind(this, itemView);
    }
}
