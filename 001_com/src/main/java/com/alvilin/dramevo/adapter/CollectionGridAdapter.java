/*
 * Grid adapter that backs an AdapterView with an in-memory list of ZoneInfo items and renders each
 * one through a ZoneInfoGridItem view. setItems replaces the list and triggers a redraw, and
 * getView reuses recycled rows.
 */
package com.alvilin.dramevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.dramevo.label.ZoneInfo;
import com.alvilin.dramevo.widget.ZoneInfoGridItem;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public final class CollectionGridAdapter extends BaseAdapter {
    private Context context;
    private long stableId;
    private ImageFetcher imageFetcher;
    private List< ZoneInfo > items;
    private LayoutInflater inflater;

    public CollectionGridAdapter( Context context, ImageFetcher imageFetcher ) {
        this.items = new ArrayList< ZoneInfo >();
        this.stableId = 0L;
        this.context = context;
        this.inflater = LayoutInflater.from( context );
        this.imageFetcher = imageFetcher;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem( int position ) {
        return items.get( position );
    }

    @Override
    public final long getItemId( int position ) {
        // Ids are just positions, so an id does not stay with an item when the list is replaced.
        return position;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent ) {
        // Only newly inflated rows are given the image fetcher, because recycled rows already have
        // it. The cast requires the layout's root view to be a ZoneInfoGridItem.
        if ( convertView == null ) {
            convertView = inflater.inflate( R.layout.zone_collection_grid_item, null );
            ( ( ZoneInfoGridItem ) convertView ).setImageFetcher( imageFetcher );
        }
        ZoneInfo zoneInfo = ( ZoneInfo ) getItem( position );
        ( ( ZoneInfoGridItem ) convertView ).setItemData( zoneInfo, 0 );
        return convertView;
    }

    /**
     * Null or empty input empties the list and notifies; other input replaces the contents and
     * notifies.
     */
    public final void setItems( List< ZoneInfo > programs ) {
        items.clear();
        if ( !CollectionUtil.isNotEmpty( programs ) ) {
            notifyDataSetChanged();
            return;
        }

        // The elements are copied into this adapter's own list, so later changes to the caller's
        // list are not seen until setItems is called again.
        items.addAll( programs );
        notifyDataSetChanged();
    }
}
