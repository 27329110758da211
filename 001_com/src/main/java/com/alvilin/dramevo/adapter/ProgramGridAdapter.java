/*
 * Grid adapter for Episode items that also listens for selection changes so it can preload poster
 * images ahead of scrolling. When the selection moves into a different group of three positions,
 * it gathers up to six image URLs at the edge of the visible range in the direction of travel. It
 * then posts a preload to a background thread that the constructor starts. selectedPosition is the
 * state shared by selection events and clear, and release stops that thread.
 */
package com.alvilin.dramevo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.dramevo.widget.ZoneProgramGridItem;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProgramGridAdapter extends BaseAdapter implements
        AdapterView.OnItemSelectedListener {
    private Context context;
    private ImageFetcher imageFetcher;
    private List< Episode > items;
    private LayoutInflater inflater;
    private int selectedPosition;
    private Handler handler;
    private final GridView gridView;

    public ProgramGridAdapter( Context context, GridView gridView, ImageFetcher imageFetcher ) {
        this.selectedPosition = -1;
        this.items = new ArrayList< Episode >();
        this.context = context;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from( context );
        this.imageFetcher = imageFetcher;

        // Each adapter instance starts its own thread, and the thread keeps running until release
        // quits its looper.
        HandlerThread ht = new HandlerThread( "ZoneListPreloaderThread" );
        ht.start();
        this.handler = new Handler( ht.getLooper() );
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
        return position;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent ) {
        if ( convertView == null ) {
            convertView = inflater.inflate( R.layout.zone_grid_item, null );
            ( ( ZoneProgramGridItem ) convertView ).setImageFetcher( imageFetcher );
        }
        Episode program = ( Episode ) getItem( position );
        ( ( ZoneProgramGridItem ) convertView ).setItemData( program, 0 );
        return convertView;
    }

    public final void setItems( List< Episode > programs ) {
        items.clear();
        if ( !CollectionUtil.isNotEmpty( programs ) ) {
            notifyDataSetChanged();
            return;
        }

        items.addAll( programs );
        notifyDataSetChanged();
    }

    /**
     * Resetting selectedPosition to -1 makes the next selection compare against the same starting
     * state as a new adapter.
     */
    public final void clear() {
        if ( items != null ) {
            items.clear();
            notifyDataSetChanged();
        }
        selectedPosition = -1;
    }

    @Override
    public final void onItemSelected( AdapterView< ? > parent, View view, int position, long id ) {
        // pre-load images
        if ( ( position / 3 ) != ( selectedPosition / 3 ) ) {
            boolean forward = position > selectedPosition;
            final int start, end;
            if ( forward ) {
                // Forward covers the six positions starting at the last visible one; for example,
                // a last visible position of 8 gives 8 through 13.
                start = gridView.getLastVisiblePosition();
                end = start + 6;
            } else {
                // Backward covers the six positions before the first visible one; for example, a
                // first visible position of 9 gives 3 through 8.
                end = gridView.getFirstVisiblePosition();
                start = end - 6;
            }

            final List< String > urls = new ArrayList< String >();
            // Bounds are clamped to 0 and getCount, so near either end fewer than six URLs are
            // collected, and possibly none.
            for ( int i = Math.max( start, 0 ), count = Math.min( end, getCount() ); i < count; i++ ) {
                urls.add( ( ( Episode ) getItem( i ) ).imageUrl );
            }
            if ( !forward ) {
                // When moving backward, the list is reversed so the position nearest the visible
                // area comes first.
                Collections.reverse( urls );
            }
            if ( CollectionUtil.isNotEmpty( urls ) ) {
                LogUtil.d( "ProgramAdapter", "preload " + urls );
                handler.post( new Runnable() {

                    @Override
                    public final void run() {
                        // This runs on the background thread. urls is a final local that is not
                        // changed after posting, so the thread reads a stable list.
                        imageFetcher.preloadImage( urls.get( 0 ), urls );
                    }
                } );
            }
        }
        selectedPosition = position;
    }

    @Override
    public final void onNothingSelected( AdapterView< ? > arg0 ) {
    }

    public final void release() {
        try {
            // Pending preloads are dropped before the looper quits, and any failure is only
            // printed.
            handler.removeCallbacksAndMessages( null );
            handler.getLooper().quit();
        } catch ( Throwable t ) {
            t.printStackTrace();
        }
    }
}
