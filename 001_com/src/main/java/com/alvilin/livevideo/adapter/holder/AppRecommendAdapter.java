/*
 * Binds a list of recommended app entries to list-style rows. setItems stores the list and caches
 * its size, and getCount, getItem, getItemId and getView bound positions by that cached count.
 * getView inflates a row once and gives it the scaled cell size, then on every call rebinds the
 * title, installed tag, icon and download progress from the item at that position. The icon comes
 * from the item's drawable when present; otherwise it is loaded through the inherited
 * requestManager with an AppItemLoadListener bound to the item. getImageUrl and getItemAt expose
 * the icon URL and the raw item to the base class.
 */
package com.alvilin.livevideo.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alvilin.common.entity.livevideo.AppItemInfo;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.AppRecommendItemView;

import java.util.ArrayList;
import java.util.List;

import app.display.scale.ScaleUtil;

public class AppRecommendAdapter extends ImageListAdapter {

    private final Context context;
    private int itemWidth, itemHeight;
    private List<AppItemInfo> items = new ArrayList<>();
    private int itemCount;
    private final ViewGroup parent;

    public AppRecommendAdapter(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        this.parent = parent;
        // Width and height come from the same dimension resource, but width goes through
        // scaleWidth and height through scaleHeight, so the cell is square only when both scale
        // factors match.
        itemWidth = ScaleUtil.scaleWidth(context.getResources().getDimensionPixelSize(R.dimen.ad_app_recommend_back_size));
        itemHeight = ScaleUtil.scaleHeight(context.getResources().getDimensionPixelSize(R.dimen.ad_app_recommend_back_size));
    }

    public void setItems(List<AppItemInfo> items){
        // A null list is ignored and the previous items and count are kept. The count is captured
        // here, so later additions to the passed list stay hidden until setItems is called again.
        if(items != null){
            this.items = items;
            this.itemCount = items.size();
        }
    }

    @Override
    protected String getImageUrl(Object item) {
        AppItemInfo info = (AppItemInfo) item;
        return info == null ? null : info.icon;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the cached count return null instead of throwing.
        return position < itemCount ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions get Long.MIN_VALUE as a sentinel. Otherwise the position itself
        // is the id, so ids change whenever setItems replaces the list.
        return position < itemCount ? position : Long.MIN_VALUE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions beyond the cached count return null rather than a view.
        if (position >= itemCount) {
            return null;
        }
        AppRecommendItemView view;
        if (convertView == null){
            // Inflates against the parent given to the constructor, not the one passed to getView,
            // and does not attach the view. The cast requires the layout's root to be an
            // AppRecommendItemView.
            view = (AppRecommendItemView) LayoutInflater.from(context).inflate(R.layout.ad_lottery_app_recommend_item, this.parent, false);
            // The layout params are forced to the scaled cell size. If inflation left no params, a
            // fresh AbsListView.LayoutParams of that size is created.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            } else {
                layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
            }
            view.setLayoutParams(layoutParams);
        } else{
            // Recycled rows already carry the sized params, so only their content is rebound
            // below.
            view = (AppRecommendItemView) convertView;
        }
        // Points the inherited preload size provider at this row's icon view before any image load
        // starts.
        preloadSizeProvider.setView(view.mIcon);
        AppItemInfo bean = items.get(position);
        view.mAppName.setText(bean.title);
        // INVISIBLE rather than GONE keeps the tag's space reserved, so rows stay aligned whether
        // the app is installed or not.
        view.mRecommendTagIcon.setVisibility(bean.installed ? View.VISIBLE : View.INVISIBLE);
        // A drawable already held on the item wins. Otherwise the icon URL is loaded into the view
        // with a listener given this adapter and the item.
        if (bean.drawable != null) {
            view.mIcon.setImageDrawable(bean.drawable);
        } else {
            requestManager.load(bean.icon)
                    .listener(new AppItemLoadListener(this, bean))
                    .into(view.mIcon);
        }
        // All three progress views are set in both branches because a recycled row may still show
        // the previous item's progress. Example: an index of 42 fills the circle to 42 and shows
        // the text 42%.
        if (bean.hasIndex()) {
            view.mProgressCircle.setProgress(bean.index);
            view.mProgressText.setText(bean.index + "%");
            view.mProgressCircle.setVisibility(View.VISIBLE);
            view.mProgressText.setVisibility(View.VISIBLE);
            view.mDownloadMask.setVisibility(View.VISIBLE);
        } else {
            view.mProgressCircle.setVisibility(View.GONE);
            view.mProgressText.setVisibility(View.GONE);
            view.mDownloadMask.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected Object getItemAt(int position) {
        // Unlike getItem, this has no bounds check against the cached count.
        return items.get(position);
    }
    
}
