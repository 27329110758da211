/*
 * Feeds a list of Episode items into a GridView as ZoneProgramGridItem cells and, acting as the
 * grid's selection listener, queues image preloads when the selection moves to a different row of
 * three. setPrograms replaces the list, clear empties it and resets the remembered selection, and
 * each selection updates selectedPosition so the next one can tell its direction. Preloads run on
 * a background HandlerThread started in the constructor; release drops pending posts and quits
 * that thread's looper.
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

import com.alvilin.base.util.LogUtil;
import com.alvilin.dramevo.widget.ZoneProgramGridItem;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZoneProgramAdapter extends BaseAdapter implements
        AdapterView.OnItemSelectedListener {
    private final GridView gridView;
    /**
     * -1 means no prior selection; since -1 / 3 is 0 in Java, a first selection at positions 0 to
     * 2 counts as the same row and triggers no preload.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<Episode> programs = new ArrayList<Episode>();
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    private Handler preloadHandler;

    public ZoneProgramAdapter(Context context, GridView gridView, ImageFetcher aFetcher) {
        this.context = context;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = aFetcher;
        HandlerThread thread = new HandlerThread("ZoneListPreloaderThread");
        thread.start();
        preloadHandler = new Handler(thread.getLooper());
    }

    @Override
    public final int getCount() {
        return programs.size();
    }

    @Override
    public final Object getItem(int i) {
        return programs.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Only newly inflated cells get the fetcher; recycled views keep the one set earlier.
            view = inflater.inflate(R.layout.zone_grid_item, null);
            ((ZoneProgramGridItem) view).setImageFetcher(imageFetcher);
        }

        Episode item = (Episode) getItem(i);
        ((ZoneProgramGridItem) view).setItemData(item, 0);
        return view;
    }

    public final void setPrograms(List<Episode> programs) {
        // Elements are copied into the adapter's own list; null or empty input leaves the grid
        // empty.
        this.programs.clear();
        if (CollectionUtil.isNotEmpty(programs)) {
            this.programs.addAll(programs);
        }
        notifyDataSetChanged();
    }

    public final void clear() {
        if (programs != null) {
            programs.clear();
            notifyDataSetChanged();
        }
        selectedPosition = -1;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // on a row change, preload the images of the next (or previous) six items
        if (i / 3 != selectedPosition / 3) {
            // Example: moving from 4 to 7 (row 1 to row 2) goes forward and collects the six items
            // starting at the last visible position; moving backward collects the six before the
            // first visible position.
            final boolean needPreloadNext = i > selectedPosition;
            int firstIndex;
            int lastIndex;
            if (!needPreloadNext) {
                lastIndex = gridView.getFirstVisiblePosition();
                firstIndex = lastIndex - 6;
            } else {
                firstIndex = gridView.getLastVisiblePosition();
                lastIndex = firstIndex + 6;
            }

            final List<String> urls = new ArrayList<String>();
            // Clamping keeps the range inside the list, so near either end fewer than six URLs, or
            // none, are collected.
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            if (lastIndex > getCount()) {
                lastIndex = getCount();
            }
            for (int index = firstIndex; index < lastIndex; index++) {
                Episode episode = (Episode) getItem(index);
                urls.add(episode.subtitle);
            }
            if (!needPreloadNext) {
                // Reversed so the list runs outward from the item nearest the visible area.
                Collections.reverse(urls);
            }

            if (CollectionUtil.isNotEmpty(urls)) {
                LogUtil.d("ProgramAdapter", "preload "+urls);
                preloadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageFetcher.preloadImage(urls.get(0), urls);
                    }
                });
            }
        }
        // Updated on every selection, so direction and row change are judged against the latest
        // position.
        selectedPosition = i;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    public final void release() {
        try {
            // Removes all queued preloads before quitting; the catch keeps release from throwing.
            preloadHandler.removeCallbacksAndMessages(null);
            preloadHandler.getLooper().quit();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
