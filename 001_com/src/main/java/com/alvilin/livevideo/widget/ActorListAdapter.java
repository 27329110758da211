/*
 * Feeds actor search results into list item views: setActors replaces the list, addActors appends
 * pages to it, and getView fills each ActorListItemView with image, name and hot text, loading the
 * image through the shared ImageFetcher. The view group used for inflation comes from setParent.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

import java.util.List;

public final class ActorListAdapter extends BaseAdapter {
    private final Context context;
    private final ImageFetcher imageFetcher;

    private List<ActorSearchResult> actors;
    private ViewGroup parent;

    public ActorListAdapter(Context context, ImageFetcher imageFetcher) {
        this.context = context;
        this.imageFetcher = imageFetcher;
    }

    @Override
    public final int getCount() {
        return (actors != null) ? actors.size() : 0;
    }

    @Override
    public final Object getItem(final int position) {
        final ActorSearchResult result;

        // Returns null instead of throwing when there is no list or the position is past its end.
        if (actors != null && actors.size() > position) {
            result = actors.get(position);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public final long getItemId(final int index) {
        return index;
    }

    @Override
    public final View getView(int position, View view, final ViewGroup parent) {
        // For a position at or past getCount, the passed view is returned untouched.
        if (position < getCount()) {
            if (view == null) {
                // Inflates against the group given to setParent, not the parent argument, and does
                // not attach the view to it. The layout root must be an ActorListItemView for the
                // cast below.
                view = LayoutInflater.from(context).inflate(R.layout.more_actor_item, this.parent, false);
            }

            final ActorListItemView itemView = (ActorListItemView) view;
            final ActorSearchResult item = actors.get(position);
            itemView.loadImage(imageFetcher, item.imageUrl);
            itemView.setName(item.name);
            itemView.setHotText(item.hotText);
            LogUtil.d("ActorsAllAdapter", "set view:" + item.name + ", " + item.imageUrl);
        }

        return view;
    }

    public final void setParent(final ViewGroup parent) {
        this.parent = parent;
    }

    /**
     * Replaces the list without notifying, so callers must call notifyDataSetChanged themselves.
     */
    public final void setActors(final List<ActorSearchResult> actors) {
        this.actors = actors;
    }

    public final void addActors(final List<ActorSearchResult> actors) {
        if (actors != null && actors.size() != 0) {
            // The first non-empty batch becomes the held list itself, so later batches are
            // appended into that caller's list. Null or empty batches change nothing and send no
            // notification.
            if (this.actors == null) {
                this.actors = actors;
            } else {
                this.actors.addAll(actors);
            }

            notifyDataSetChanged();
        }
    }
}
