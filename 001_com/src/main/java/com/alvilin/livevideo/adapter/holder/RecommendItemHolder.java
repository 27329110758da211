/*
 * Holds the title, score, poster, VIP tag and program tag views of one recommendation card, bound
 * with ButterKnife when the holder is built.
 */
package com.alvilin.livevideo.adapter.holder;

import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramRecommendBaseItem;

public class RecommendItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.score)
    public TextView score;

    @BindView(R.id.poster)
    public ImageView poster;

    @BindView(R.id.vip_tag)
    public ImageView vipTag;

    @BindView(R.id.program_tag)
    public TextView programTag;

    /**
     * Set only when the item view is a ProgramRecommendBaseItem; stays null for any other view.
     */
    private ProgramRecommendBaseItem programItemView;

    public RecommendItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (itemView instanceof ProgramRecommendBaseItem) {
            programItemView = (ProgramRecommendBaseItem) itemView;
        }
    }

    /**
     * Forwards the listener to the program item view; with any other item view the call does
     * nothing.
     */
    public final void setAnimatorEndListener(AnimatorListenerAdapter animatorEndListener) {
        if (programItemView != null) {
            programItemView.setOnAnimatorEndListener(animatorEndListener);
        }
    }
}
