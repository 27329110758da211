/*
 * Each field is filled from the item view when the constructor calls ButterKnife.bind.
 */
package com.alvilin.livevideo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.livevideo.R;

/**
 * Holder with poster, title, focused title, duration and mark views bound by id through
 * ButterKnife.
 */
public class PreviewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.poster)
    public ImageView poster;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.duration)
    public TextView duration;
    /**
     * The field is named titleFocus, but it binds the view with id title_hint.
     */
    @BindView(R.id.title_hint)
    public TextView titleFocus;
    @BindView(R.id.mark)
    public ImageView mark;

    public PreviewHolder(View itemView) {
        super(itemView);
        // The binding runs after super, so the fields are set by the time any caller gets the
        // holder.
        ButterKnife.bind(this, itemView);
    }
}
