/*
 * Turns a list of app entries into fixed-size grid cells, each showing the app name, a recommended
 * tag, an icon and, while a download is under way, a progress circle, percent text and mask. The
 * base image adapter reaches the entries through getItemObject and getItemUrl, while getCount,
 * getItem and getView serve the grid itself. Lookups in getCount, getItem, getItemId and getView
 * are bounded by itemCount, which only setItems updates, so setItems must run before the grid can
 * show anything.
 */
package com.alvilin.livevideo.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bumptech.glide.load.engine.GlideException;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.AppRecommendItemView;
import com.alvilin.ui.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public final class AppGridAdapter extends ImageListAdapter {

    private final Context context;

    private final ViewGroup parent;
    /**
     * Starts empty so the adapter can be attached before setItems; a list passed to setItems is
     * stored by reference.
     */
    private List<AppItemInfo> items = new ArrayList<AppItemInfo>();
    /**
     * Size of the list when setItems last ran; later changes to that list are not counted until
     * setItems is called again.
     */
    private int itemCount;

    private int columnWidth;
    private int columnHeight;

    public AppGridAdapter(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        this.parent = parent;

        // Both cell sizes are read from one dimension resource and then scaled separately along
        // each axis by ViewScaler.
        columnWidth = ViewScaler.scaleWidth(this.context.getResources()
                .getDimensionPixelSize(R.dimen.app_grid_column_width));
        columnHeight = ViewScaler.scaleHeight(this.context.getResources()
                .getDimensionPixelSize(R.dimen.app_grid_column_width));
    }

    @Override
    protected final Object getItemObject(int position) {
        return items.get(position);
    }

    @Override
    protected final String getItemUrl(Object item) {
        AppItemInfo itemObj = (AppItemInfo) item;
        String url = null;
        if (null != itemObj) {
            url = itemObj.iconUrl;
        }
        return url;
    }

    public final void setItems(List<AppItemInfo> items) {
        // A null list is ignored, leaving the previous entries and count in place.
        if (items != null) {
            this.items = items;
            this.itemCount = items.size();
        }
    }

    @Override
    public final int getCount() {
        return itemCount;
    }

    @Override
    public final Object getItem(int i) {
        // Positions at or past itemCount give null instead of reaching the list.
        return i < itemCount ? (AppItemInfo) items.get(i) : null;
    }

    @Override
    public final long getItemId(int i) {
        // Positions past the end get Long.MIN_VALUE as id; the others use their position as id.
        return i < itemCount ? i : Long.MIN_VALUE;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // No cell is built for a position past the cached count.
        if (position >= itemCount) {
            return null;
        }
        AppRecommendItemView itemView;
        if (convertView == null) {
            // Passing the grid as root without attaching lets the inflater create layout params
            // for the cell, whose width and height are then set to the column size; a new params
            // object is made if none came back.
            itemView = (AppRecommendItemView) LayoutInflater.from(this.context).inflate(
                    R.layout.my_app_icon_grid_item, this.parent, false);
            AbsListView.LayoutParams itemContainerLP = (AbsListView.LayoutParams) itemView
                    .getLayoutParams();
            if (itemContainerLP != null) {
                itemContainerLP.width = columnWidth;
                itemContainerLP.height = columnHeight;
            } else {
                itemContainerLP = new AbsListView.LayoutParams(columnWidth, columnHeight);
            }
            itemView.setLayoutParams(itemContainerLP);
        } else {
            // A recycled cell keeps the column size set when it was inflated, so only its content
            // is rebound below.
            itemView = (AppRecommendItemView) convertView;
        }

        modelProvider.a(itemView.mIcon);
        final AppItemInfo item = items.get(position);
        itemView.mAppName.setText(item.appName);
        itemView.mRecommendTagIcon.setVisibility(item.recommended ? View.VISIBLE : View.INVISIBLE);
        // A drawable already held by the entry is used instead of loading iconUrl through Glide.
        if (item.iconDrawable != null) {
            itemView.mIcon.setImageDrawable(item.iconDrawable);
        } else {
            requestManager.load(item.iconUrl).listener(new com.bumptech.glide.request.RequestListener() {

                // Both listener callbacks only log the URL and return false, so Glide still
                // delivers the result to the icon view.
                @Override
                public final boolean a(GlideException e) {
                    LogUtil.d("AppListGridAdapter", "load " + item.iconUrl + "failed");
                    return false;
                }

                @Override
                public final boolean a(Object obj) {
                    LogUtil.d("AppListGridAdapter", "load " + item.iconUrl + "success");
                    return false;
                }
            }).into(itemView.mIcon);
        }
        // A negative downloadProgress means nothing to show; for example 42 sets the circle to 42
        // and the text to "42%", while -1 hides all three progress views.
        boolean isProgressValid = item.downloadProgress >= 0;
        if (isProgressValid) {
            itemView.mProgressCircle.setProgress(item.downloadProgress);
            itemView.mProgressText.setText(item.downloadProgress + "%");

            itemView.mProgressCircle.setVisibility(View.VISIBLE);
            itemView.mProgressText.setVisibility(View.VISIBLE);
            itemView.mDownloadMask.setVisibility(View.VISIBLE);
        } else {
            // All three are reset because a recycled cell may still show progress from an earlier
            // entry.
            itemView.mProgressCircle.setVisibility(View.GONE);
            itemView.mProgressText.setVisibility(View.GONE);
            itemView.mDownloadMask.setVisibility(View.GONE);
        }
        return itemView;
    }
}
