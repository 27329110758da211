/*
 * Binds ProgramInfo items into inflated artist_program_item views, reusing recycled views and
 * reporting each bound non-null item to an optional ProgramVisibleListener. Position 0 gets a
 * time-window check, so rapid repeat requests for it return the existing view without rebinding.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ArtistProgramItem;
import com.alvilin.livevideo.widget.BaseDataAdapter;

public final class ArtistProgramAdapter extends BaseDataAdapter<ProgramInfo> {
    protected Context context;
    private ProgramVisibleListener listener;
    protected LayoutInflater inflater;
    protected ImageFetcher imageFetcher;
    /**
     * Time in ms of the last getView call for position 0. It is kept across calls so repeat
     * requests within 100 ms can be detected.
     */
    private long lastViewTime = 0;

    public ArtistProgramAdapter(Context context, ImageFetcher imageFetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
    }

    public final void setOnProgramVisibleListener(ProgramVisibleListener listener) {
        this.listener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // skip rebinding the first item when it is requested again within 100 ms
        if (position == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastViewTime < 100 && convertView != null) {
                // The timestamp is updated even when skipping, so a run of requests under 100 ms
                // apart keeps returning the old view. For example, calls at 1000, 1050 and 1120 ms
                // bind only at 1000.
                lastViewTime = currentTime;
                return convertView;
            }
            lastViewTime = currentTime;
        }
        View view = null;
        if (convertView == null) {
            // The fetcher and animation flag are set only at inflation, and recycled views keep
            // what they were given then.
            view = inflater.inflate(R.layout.artist_program_item, null);
            ArtistProgramItem item = (ArtistProgramItem)view;
            item.setImageFetcher(imageFetcher);
            item.setIsShowAnimation(true);
        } else {
            view = convertView;
        }
        ProgramInfo info = getItem(position);
        ((ArtistProgramItem)view).setItemData(info);
        // The listener fires on every real bind, so it can see the same position many times while
        // scrolling. Skipped position-0 requests never reach it.
        if (info != null && listener != null) {
            listener.onProgramVisible(position, info);
        }
        return view;
    }

    public final void clearData() {
        // Drops the inherited item list and asks the attached list to redraw.
        items = null;
        notifyDataSetChanged();
    }

    public interface ProgramVisibleListener {
        void onProgramVisible(int position, ProgramInfo info);
    }
}
