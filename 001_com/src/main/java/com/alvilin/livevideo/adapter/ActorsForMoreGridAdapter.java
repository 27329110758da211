/*
 * Feeds a grid of actor search results. Each cell shows a portrait, a scrolling name and an
 * optional popularity line. The list is held by reference and grows through setActors, which calls
 * notifyDataSetChanged so the grid rebinds; getView then reads that same list by position.
 * Portraits load through the requestManager, requestOptions and preloadSizeProvider inherited from
 * ImageListAdapter, and getItemAt and getImageUrl supply the item and URL for each preload.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.livevideo.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public final class ActorsForMoreGridAdapter extends ImageListAdapter {
    private final Context context;
    private List<ActorSearchResult> actors;
    
    @Override
    protected final Object getItemAt(int position) {
        LogUtil.d("ActorsForMoreGridAdapter", "getItemAt=" + position);
        // Returns null only when no list has been set yet; unlike getItem, positions are not
        // range-checked here.
        return actors != null ? actors.get(position) : null;
    }

    @Override
    protected final String getImageUrl(Object obj) {
        ActorSearchResult value = (ActorSearchResult) obj;
        return value == null ? null : value.imageUrl;
    }
    
    @Override
    public final Object getItem(int position) {
        // Returns null both before any list is set and for a position at or past the end, e.g.
        // position 5 of a 5-item list.
        return actors == null || actors.size() <= position ? null : actors.get(position);
    }

    public ActorsForMoreGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.actors != null ? this.actors.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the image URL hash, so actors sharing one URL share an id; without a list or an
        // image URL the position is used.
        return this.actors == null || this.actors.get(position).imageUrl == null ? position : (long) this.actors.get(position).imageUrl.hashCode();
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ActorViewHolder viewHolder;
        // A cell is inflated, and its child views cached in a holder kept as the view tag, only
        // when no recycled view is offered; recycled cells reuse that tag, so every cell from this
        // adapter carries an ActorViewHolder.
        if (convertView == null) {
            viewHolder = new ActorViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.more_actor_item, parent, false);
            viewHolder.portrait = (ImageView) convertView.findViewById(R.id.actor_portrait);
            viewHolder.name = (MarqueeTextView) convertView.findViewById(R.id.actor_name);
            viewHolder.name.setHighColor(this.context.getResources().getColor(R.color.rating_color));
            viewHolder.hotText = (TextView) convertView.findViewById(R.id.actor_hot_text);
            viewHolder.hotInfo = (ViewGroup) convertView.findViewById(R.id.actor_hot_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActorViewHolder) convertView.getTag();
        }

        // Handing the portrait view to the size provider lets preloads use that view's dimensions.
        preloadSizeProvider.setView(viewHolder.portrait);

        ActorSearchResult actor = this.actors.get(position);
        if (!StringUtil.isEmpty(actor.imageUrl)) {
            // Portraits load with disk caching turned off through DiskCacheStrategy.NONE on the
            // inherited options.
            requestManager.load(actor.imageUrl)
            	.apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE))
    			.into(viewHolder.portrait);
        } else {
        	// Without an image URL the placeholder drawable is set directly, which also replaces
        	// any portrait left over from a recycled cell.
        	viewHolder.portrait.setImageResource(R.drawable.program_grid_item_loading_bg);
        }

        viewHolder.name.setText(actor.name);

        if (StringUtil.isEmpty(actor.hotText)) {
            // INVISIBLE rather than GONE keeps the hot-info block's space, so cells with and
            // without it keep the same layout.
            viewHolder.hotInfo.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.hotInfo.setVisibility(View.VISIBLE);
            viewHolder.hotText.setText(actor.hotText);
        }
        return convertView;
    }

    // Takes the first non-empty list as is, later ones are appended to it.
    public final void setActors(List<ActorSearchResult> actors) {
        // A null or empty list is ignored, so it can neither clear the grid nor trigger a refresh.
        if (actors == null || actors.size() == 0) {
            return;
        }

        if (this.actors == null) {
            this.actors = actors;
        } else {
            // Later lists are appended to the list object passed first, so that caller's list
            // grows too.
            this.actors.addAll(actors);
        }
        notifyDataSetChanged();
    }
    
    public final static class ActorViewHolder {
        ImageView portrait;
        MarqueeTextView name;
        TextView hotText;
        ViewGroup hotInfo;
    }
}
