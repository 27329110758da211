/*
 * Leanback presenter for actor cards in a recommendation row. onCreateViewHolder inflates and
 * scales the actor layout. onBindViewHolder fills the card from a LiveVideoSection.SectionItem and
 * attaches a new click listener and focus listener on each bind. The constructor replaces the base
 * image loader with a Glide loader that uses high priority, an actor placeholder, no animation and
 * disk caching of source data.
 */
package com.alvilin.livevideo.newprogramlist.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
        // The base constructor runs first and builds its default loader, and this assignment
        // overwrites it, so only actor cards use these request options.
        this.imageLoader = new ImageLoadManager(new GlideImageLoader(context, new RequestOptions().priority(Priority.HIGH).placeholder(R.drawable.actor_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        ProgramInfoRecommendActorItem view = (ProgramInfoRecommendActorItem) holder.view;
        // Items in this row must be SectionItem, or the cast throws ClassCastException.
        LiveVideoSection.SectionItem section = (LiveVideoSection.SectionItem) item;
        view.setData(section, imageLoader);
        // Each bind replaces the listeners from any earlier bind, so a recycled view reports the
        // item it now shows.
        setOnClickListener(holder, new ActorClickListener(this, item));
        view.setOnFocusChangeListener(new ActorFocusListener(this,view));
    }

    /**
     * Nothing is cleared here; the listeners stay until the next bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.program_recommend_actor, parent, false);
        // Scaling happens once when the view is made, not on each bind.
        ScaleUtil.scaleView(view);
        return new ActorPresenter.RecommendViewHolder(view);
    }

}
