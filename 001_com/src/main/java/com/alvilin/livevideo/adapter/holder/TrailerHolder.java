package com.alvilin.livevideo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.livevideo.R;

/**
 * Trailer row: poster, title, duration and the VIP/new mark, bound by id through ButterKnife.
 */
public class TrailerHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.poster)
    public ImageView poster;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.trailer_duration)
    public TextView duration;
    @BindView(R.id.mark)
    public ImageView mark;

    public TrailerHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
