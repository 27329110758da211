/*
 * Feeds a grid of program posters from the adapter's own list of ProgramInfo, which setItems
 * replaces and the count, item and view methods read by position. getView reuses or inflates a
 * cell and keeps its views in a CollectionViewHolder stored as the view tag. It then calls bind to
 * load the poster and optional icon through the inherited requestManager, and styles the corner
 * tag itself. getImageUrl gives the base class each item's poster URL.
 */
package com.alvilin.dramevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.zone.model.ProgramInfo;
import app.display.scale.ScaleUtil;

import com.alvilin.base.R;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ZoneCollectionAdapter extends ImageListAdapter {

    private List<ProgramInfo> items = new ArrayList<>();

    private LayoutInflater inflater;

    public ZoneCollectionAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input leaves the grid empty, and notifyDataSetChanged runs in every case so
     * the grid redraws even after a plain clear.
     */
    public void setItems(List<ProgramInfo> coverItems) {
        items.clear();
        if(CollectionUtil.isNotEmpty(coverItems)) {
            items.addAll(coverItems);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getImageUrl(Object item) {
        // The base class passes items as Object, so the cast assumes they come from this adapter's
        // list; a null item yields a null URL.
        ProgramInfo liveCoverInfo = (ProgramInfo) item;
        return liveCoverInfo != null ? liveCoverInfo.getPoster() : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    /**
     * Caches one cell's views so a recycled view skips findViewById; cornerTag, badge and subTitle
     * are null-checked before use, title and icon are not.
     */
    public static class CollectionViewHolder {

        private ImageView poster;
        private TextView subTitle;
        private TextView title;
        private TextView cornerTag;
        private TextView badge;
        private ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CollectionViewHolder holder;

        if (convertView == null) {
            holder = new CollectionViewHolder();
            // The null parent means the inflater applies no layout params from the root element.
            view = inflater.inflate(R.layout.zone_collection_grid_item, null);

            holder.poster = (ImageView) view.findViewById(R.id.poster);
            holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.cornerTag = (TextView) view.findViewById(R.id.program_tag);
            holder.badge = (TextView) view.findViewById(R.id.labelBadge);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);

        } else {
            holder = (CollectionViewHolder) convertView.getTag();
            view = convertView;
        }
        // Runs before bind, so the preload size provider is pointed at this cell's poster before
        // its image request is made.
        preloadSizeProvider.setView(holder.poster);
        ProgramInfo item = items.get(position);
        bind(holder, item);
        // 设置角标
        if (holder.cornerTag != null) {
            // Hidden first, so a recycled cell never keeps the previous item's tag when this item
            // has none.
            holder.cornerTag.setVisibility(View.GONE);
        }
        if (holder.cornerTag != null && StringUtil.isNotEmpty(item.getCornerTagText())) {
            holder.cornerTag.setVisibility(View.VISIBLE);
            // Color names match case-insensitively, so "Blue" takes the blue branch; an unknown or
            // null type falls through to the same background as "red".
            if ("green".equalsIgnoreCase(item.getCornerTagType())) {
                holder.cornerTag.setBackgroundResource(2131231357);
            } else if ("red".equalsIgnoreCase(item.getCornerTagType())) {
                holder.cornerTag.setBackgroundResource(2131231359);
            } else if ("blue".equalsIgnoreCase(item.getCornerTagType())) {
                holder.cornerTag.setBackgroundResource(2131231356);
            } else if ("orange".equalsIgnoreCase(item.getCornerTagType())) {
                holder.cornerTag.setBackgroundResource(2131231360);
            } else if ("purple".equalsIgnoreCase(item.getCornerTagType())) {
                holder.cornerTag.setBackgroundResource(2131231358);
            } else {
                holder.cornerTag.setBackgroundResource(2131231359);
            }

            holder.cornerTag.setText(item.getCornerTagText());
            // A one-character tag gets 16 scaled units of side padding and longer text gets 7; the
            // text cannot be empty here because of the isNotEmpty check.
            if(item.getCornerTagText().length()==1){
                holder.cornerTag.setPadding(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
            }else{
                holder.cornerTag.setPadding(ScaleUtil.scale(7), 0, ScaleUtil.scale(7), 0);
            }
        } else if (holder.cornerTag != null) {
            holder.cornerTag.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected Object getItemAt(int i) {
        return items.get(i);
    }

    private void bind(CollectionViewHolder holder, ProgramInfo item) {
       requestManager.load(item.getPoster())
                .apply(requestOptions)
                .listener(new ZoneCollectionLoadListener(this, item))
                .into(holder.poster);
        holder.title.setText(item.getTitle());
        if(holder.badge != null) {
            // Badge and subtitle are blanked on every bind because nothing here fills them, so a
            // reused cell shows no stale text.
            holder.badge.setVisibility(View.INVISIBLE);
            holder.badge.setText("");
        }
        if(holder.subTitle != null) {
            holder.subTitle.setText("");
            holder.subTitle.setVisibility(View.VISIBLE);
        }
        // Without an icon URL the pending request is cleared and the drawable dropped, so a
        // recycled cell does not keep or later receive another item's icon.
        if(StringUtil.isNotEmpty(item.getIcon())){
            requestManager.load(item.getIcon()).into(holder.icon);
        } else {
            requestManager.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
    }
}
