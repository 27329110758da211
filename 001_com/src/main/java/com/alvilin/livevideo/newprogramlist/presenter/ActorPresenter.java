package com.alvilin.livevideo.newprogramlist.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.fragment.VideoRecommendFragment;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendActorItem;

import app.display.scale.ScaleUtil;

public class ActorPresenter extends RecommendPresenter {

    public ActorPresenter(Context context, String title, VideoRecommendFragment.RecommendClickListener clickListener) {
        super(context, title, clickListener);
        // Replaces the loader the superclass built, so actor cards load with this option chain
        // (HIGH, actor_default) instead of the shared one.
        this.imageLoader = new ImageLoadManager(new GlideImageLoader(context, new com.bumptech.glide.g.c_2().a(com.bumptech.glide.i_2.HIGH).b(R.drawable.actor_default).b().a(com.bumptech.glide.d.b.m.c)));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ProgramInfoRecommendActorItem view = (ProgramInfoRecommendActorItem) holder.view;
        // Items in this row must be LiveVideoSection.SectionItem, or the cast throws.
        LiveVideoSection.SectionItem section = (LiveVideoSection.SectionItem) item;
        view.setData(section, imageLoader);
        // New listeners on every bind carry the current item, so a recycled view never reports its
        // previous item.
        setOnClickListener(holder, new ActorClickListener(this, item));
        view.setOnFocusChangeListener(new ActorFocusListener(this,view));
    }

    /**
     * Nothing is released here. The listeners set in onBindViewHolder stay until the next bind
     * replaces them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.program_recommend_actor, parent, false);
        // The view is scaled once when created, not on each bind.
        ScaleUtil.scaleView(view);
        return new ActorPresenter.RecommendViewHolder(view);
    }

}
