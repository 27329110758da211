package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.BaseDataAdapter;
import com.alvilin.livevideo.widget.RecommendProgramItem;

/**
 * Adapter for recommended programs; the item list comes from BaseDataAdapter. Each view is a
 * RecommendProgramItem that is given the shared image fetcher once, when it is inflated.
 */
public final class RecommendProgramAdapter extends
        BaseDataAdapter<ProgramInfo> {
    private LayoutInflater inflater;

    private long lastClickTime = 0;

    private View boundZeroView;

    private ProgramInfo boundZeroItem;

    private ImageFetcher imageFetcher;

    public RecommendProgramAdapter(Context context, ImageFetcher imageFetcher) {
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse the current view when position 0 is requested again within 100 ms and the view
        // still shows the same program
        if (position == 0) {
            long currentTime = System.currentTimeMillis();
            long timeDiffer = currentTime - lastClickTime;
            // The timestamp is updated on every position-0 request, even when the view is returned
            // early, so calls arriving less than 100 ms apart keep returning that view without
            // rebinding it.
            if (timeDiffer < 100 && convertView != null && convertView == boundZeroView
                    && getItem(0) == boundZeroItem) {
                lastClickTime = currentTime;
                return convertView;
            }
            lastClickTime = currentTime;
        }

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.recommend_program_item, null);
            ((RecommendProgramItem) view).setImageFetcher(imageFetcher);
        }
        ProgramInfo item = getItem(position);
        ((RecommendProgramItem) view).setItemData(item);
        if (position == 0) {
            boundZeroView = view;
            boundZeroItem = item;
        } else if (view == boundZeroView) {
            boundZeroView = null;
        }
        return view;
    }

    public final void clearItems() {
        // With a null list nothing is cleared and no redraw is requested.
        if (items != null) {
            items.clear();
            this.notifyDataSetChanged();
        }
    }
}
