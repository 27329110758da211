/*
 * Leanback presenter for subject cards in a recommendation row. onCreateViewHolder inflates and
 * scales the subject layout. onBindViewHolder fills the card from a LiveVideoSection.SectionItem
 * using the base image loader, then attaches a new click listener and focus listener on each bind.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.fragment.VideoRecommendFragment;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendSubjectItem;

import app.display.scale.ScaleUtil;

public class SubjectPresenter extends RecommendPresenter {

    public SubjectPresenter(Context context, String title, VideoRecommendFragment.RecommendClickListener clickListener) {
        super(context, title, clickListener);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ProgramInfoRecommendSubjectItem view = (ProgramInfoRecommendSubjectItem) holder.view;
        // Items in this row must be SectionItem, or the cast throws ClassCastException.
        LiveVideoSection.SectionItem section = (LiveVideoSection.SectionItem) item;
        view.setData(section, imageLoader);
        // Each bind replaces the listeners from any earlier bind, so a recycled view reports the
        // item it now shows.
        setOnClickListener(holder, new SubjectClickListener(this, item));
        view.setOnFocusChangeListener(new SubjectFocusListener(this, view));
    }

    /**
     * Nothing is cleared here; the listeners stay until the next bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.program_recommend_subject, parent, false);
        // Scaling happens once when the view is made, not on each bind.
        ScaleUtil.scaleView(view);
        return new SubjectPresenter.RecommendViewHolder(view);
    }

}
